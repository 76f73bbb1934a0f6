/*
 * Clears the form's field errors, then validates the login form up to the password field.
 */
package tv.zenbetix.voicistars.ui.activity

import android.view.View

internal class ConnectClickListener(private val holder: SplashActivity.ConnectionHolder) : View.OnClickListener{
    override fun onClick(v: View?) {
        holder.resetErrors()
        holder.formValidator
                .validateTill(holder.formController.userPassword)
    }
}
