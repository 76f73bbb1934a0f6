/*
 * Handles a Facebook login result for MainActivity: success passes the access token to
 * RestService.linkFbUser with a FacebookLinkCallback, an error shows its message in a Snackbar,
 * and cancel does nothing.
 */
package tv.zenbetix.voicistars.ui.activity

import android.support.design.widget.Snackbar
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.telsanex.voicistars.R
import tv.zenbetix.voicistars.data.network.RestService

class MainActivitySetupFbClosure (val activity: MainActivity) : FacebookCallback<LoginResult>{
    override fun onSuccess(result: LoginResult?) {
        // A null result or token throws NullPointerException here.
        RestService.with(activity.applicationContext).linkFbUser(result?.accessToken?.token!!, FacebookLinkCallback(this))
    }

    override fun onCancel() {
    }

    override fun onError(e1: FacebookException?) {
        // A null message throws here.
        Snackbar.make(activity.findViewById<AHBottomNavigation>(R.id.bottom_navigation), e1?.message!!, Snackbar.LENGTH_LONG).show();
    }

}
