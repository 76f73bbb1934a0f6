/*
 * Reacts to a RestService call that returns an FbResponse: on success it refreshes the profile tab
 * of the owner's activity, and on error it shows the message in a long snackbar anchored to the
 * bottom navigation bar.
 */
package tv.zenbetix.voicistars.ui.activity

import android.support.design.widget.Snackbar

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.telsanex.voicistars.R

import tv.zenbetix.voicistars.data.Consts
import tv.zenbetix.voicistars.data.model.network.FbResponse
import tv.zenbetix.voicistars.data.network.RestService

class FacebookLinkCallback internal constructor(private val owner: MainActivitySetupFbClosure) : RestService.SimpleCallbackImpl<FbResponse>() {

    override fun onResponse(response: FbResponse?) {
        // Base handling runs first in both callbacks, before the screen is touched.
        super.onResponse(response)
        owner.activity.refreshViewDataSource(Consts.HOME_POSITION_PROFILE)
    }

    override fun onError(message: String) {
        super.onError(message)
        Snackbar.make(owner.activity.findViewById<AHBottomNavigation>(R.id.bottom_navigation), message, Snackbar.LENGTH_LONG).show()
    }
}
