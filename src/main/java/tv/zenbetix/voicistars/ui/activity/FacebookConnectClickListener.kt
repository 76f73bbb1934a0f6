/*
 * Sends a facebook tracking event for the profile edit screen and then asks the activity to start
 * the Facebook connect flow.
 */
package tv.zenbetix.voicistars.ui.activity

import android.view.View
import com.telsanex.android.tools.analytics2.TrackingManager
import tv.zenbetix.voicistars.ui.StarsTrackingContext
import tv.zenbetix.voicistars.ui.activity.EditProfileActivity.EditProfileHolder

class FacebookConnectClickListener(private val holder: EditProfileHolder)
    : View.OnClickListener {

    override fun onClick(view: View?) {
        // The tracking context is built from the application context rather than the activity
        // itself.
        TrackingManager.trackEvent(StarsTrackingContext(holder.activity.applicationContext, "Profile Edit", "profile/edit", "/profile/edit"), "profile/edit", "facebook", "", "")


        holder.activity.launchFBConnect()
    }
}
