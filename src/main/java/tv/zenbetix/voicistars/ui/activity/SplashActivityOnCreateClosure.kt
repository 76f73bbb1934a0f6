/*
 * Handles the Facebook login result for the splash screen: on success it sends the Facebook access
 * token to the backend through RestService, then opens MainActivity, applies the stored push
 * setting and finishes the splash. Errors from Facebook or the backend appear as a long Snackbar
 * in the splash container.
 */
package tv.zenbetix.voicistars.ui.activity

import android.content.Intent
import android.preference.PreferenceManager
import android.support.design.widget.Snackbar

import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult

import com.telsanex.voicistars.R
import tv.zenbetix.voicistars.data.model.User
import tv.zenbetix.voicistars.data.network.RestService
import tv.zenbetix.voicistars.gcm.PushManager

class SplashActivityOnCreateClosure(private val activity : SplashActivity) : FacebookCallback<LoginResult> {

    override fun onSuccess(result: LoginResult?) {
        // The !! requires a non-null result carrying an access token.
        RestService.with(activity.applicationContext).loginFbUser(result?.accessToken?.token!!, object : RestService.SimpleCallbackImpl<User>() {
            override fun onResponse(response: User?) {
                super.onResponse(response)
                activity.startActivity(Intent(activity.applicationContext, MainActivity::class.java))
                // Push stays enabled when the preference was never saved.
                PushManager.setPushEnabled(PreferenceManager.getDefaultSharedPreferences(activity.applicationContext)
                        .getBoolean(activity.getString(com.telsanex.voicistars.R.string.key_preferences_push), true))
                activity.finish()
            }

            override fun onError(message: String) {
                super.onError(message)
                Snackbar.make(activity.findViewById(R.id.splash_container), message, Snackbar.LENGTH_LONG).show()
            }
        })
    }

    /**
     * A cancelled login leaves the splash unchanged and silent.
     */
    override fun onCancel() {
    }

    override fun onError(exception: FacebookException?) {
        Snackbar.make(activity.findViewById(R.id.splash_container), exception?.message!!, Snackbar.LENGTH_LONG).show()
    }
}
