/*
 * Handles the server's answer to a profile update. Either way it hides the progress indicator and
 * shows the connect button again, then marks the activity result as edited on success or reports
 * the error.
 */
package tv.zenbetix.voicistars.ui.activity

import android.support.design.widget.Snackbar
import android.view.View
import com.telsanex.voicistars.R
import kotlinx.android.synthetic.main.activity_edit_profile.*
import tv.zenbetix.voicistars.data.Consts
import tv.zenbetix.voicistars.data.model.User
import tv.zenbetix.voicistars.data.network.RestService
import tv.zenbetix.voicistars.ui.activity.EditProfileActivity.EditProfileHolder

class ProfileUpdateCallback(private val holder: EditProfileHolder) : RestService.SimpleCallbackImpl<User>() {

    override fun onResponse(user: User?) {
        super.onResponse(user)
        holder.activity.edit_progress.visibility = View.INVISIBLE
        holder.activity.button_connect.visibility = View.VISIBLE

        // Passes this result code back to the activity that started this screen, so it can tell
        // that the profile changed.
        holder.activity.setResult(Consts.KEY_EDIT_PROFILE_RESULT_EDITED_CODE)
    }

    override fun onError(message: String) {
        super.onError(message)

        holder.activity.edit_progress.visibility = View.INVISIBLE
        holder.activity.button_connect.visibility = View.VISIBLE

        // An error equal to the existing email form error string is shown under the email field;
        // any other message goes to a long Snackbar on the form container.
        if (message == holder.activity.getString(R.string.form_error_existing_email)) {
            holder.activity.register_user_email_input_layout.error = message
        } else {
            val snackbar = Snackbar.make(holder.activity.register_container, message, Snackbar.LENGTH_LONG)
            snackbar.show()
        }
    }
}
