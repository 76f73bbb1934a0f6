/*
 * Clears the form's field errors, then validates the password recovery form up to the e-mail
 * field.
 */
package tv.zenbetix.voicistars.ui.activity

import android.view.View

internal class ForgottenPasswordClickListener(private val holder: SplashActivity.ConnectionHolder) : View.OnClickListener{
    override fun onClick(v: View?) {
        holder.resetErrors()
        holder.forgotFormValidator.validateTill(holder.forgotFormController.userEmail)
    }
}
