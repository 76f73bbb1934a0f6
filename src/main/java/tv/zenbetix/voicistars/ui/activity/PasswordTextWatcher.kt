/*
 * Shows or hides the password confirmation field as the password is edited, and sends a password
 * tracking event whenever the text is at least four characters long.
 */
package tv.zenbetix.voicistars.ui.activity

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.telsanex.android.tools.analytics2.TrackingManager
import kotlinx.android.synthetic.main.activity_edit_profile.*
import tv.zenbetix.voicistars.ui.StarsTrackingContext
import tv.zenbetix.voicistars.ui.activity.EditProfileActivity.EditProfileHolder

class PasswordTextWatcher(private val holder: EditProfileHolder) : TextWatcher {

    override fun beforeTextChanged(sequence: CharSequence?, i: Int, i2: Int, i3: Int) {}

    override fun onTextChanged(sequence: CharSequence?, i: Int, i2: Int, i3: Int) {}

    override fun afterTextChanged(editable: Editable?) {
        val length = editable?.length!!
        // For example, typing "abcd" reaches length 4 and reveals the confirmation field, while
        // deleting back to "abc" hides it again.
        if (length >= 4) {
            // The "null" marker set by PasswordClearClickListener is also four characters long, so
            // it reaches this branch but leaves the field's visibility unchanged.
            if (!TextUtils.equals("null", holder.activity.register_user_password.text.toString())) {
                holder.activity.register_user_password_confirm_input_layout.visibility = View.VISIBLE
            }

            // Fires on every change that leaves four or more characters, so one typed password can
            // send several events.
            TrackingManager.trackEvent(StarsTrackingContext(holder.activity.applicationContext, "Profile Edit", "profile/edit", "/profile/edit"), "profile/edit", "password", "", "")

        } else {
            holder.activity.register_user_password_confirm_input_layout.visibility = View.GONE
        }
    }
}
