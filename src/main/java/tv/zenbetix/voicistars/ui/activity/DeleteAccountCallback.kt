/*
 * Finishes account deletion once the server answers. On success it sends a delete tracking event,
 * logs the user out and closes the profile editing activity; errors go only to the base callback.
 */
package tv.zenbetix.voicistars.ui.activity

import com.telsanex.android.tools.analytics2.TrackingManager
import tv.zenbetix.voicistars.NavigationUtils
import tv.zenbetix.voicistars.data.model.network.DeleteMessage
import tv.zenbetix.voicistars.data.network.RestService
import tv.zenbetix.voicistars.ui.StarsTrackingContext

class DeleteAccountCallback(private val dialogListener: DeleteAccountDialogListener) : RestService.SimpleCallbackImpl<DeleteMessage>() {

    override fun onResponse(t: DeleteMessage?) {
        super.onResponse(t)

        // Reaches the activity through the dialog listener, then its click listener, then the
        // holder.
        val activity = dialogListener.clickListener.holder.activity

        TrackingManager.trackEvent(StarsTrackingContext(activity.applicationContext, "Profile Edit", "profile/edit", "/profile/edit"), "profile/edit", "delete", "", "")
        NavigationUtils.logout(activity)

        activity.finish()
    }

    override fun onError(error: String) {
        super.onError(error)
    }
}
