/*
 * Validates the profile form after clearing earlier errors. An empty password is first replaced in
 * both password fields by the literal text "null", which PasswordTextWatcher recognises and for
 * which it does not reveal the confirmation field.
 */
package tv.zenbetix.voicistars.ui.activity

import android.view.View
import kotlinx.android.synthetic.main.activity_edit_profile.*
import tv.zenbetix.voicistars.ui.activity.EditProfileActivity.EditProfileHolder

class PasswordClearClickListener(private val holder: EditProfileHolder) : View.OnClickListener {

    override fun onClick(view: View?) {
        holder.resetErrors()

        if (holder.activity.register_user_password.text.toString().isEmpty()) {
            holder.activity.register_user_password.setText("null")
            holder.activity.register_user_password_confirm.setText("null")
        }

        holder.formValidator.validate()
    }
}
