/*
 * Handles the end of in-app billing setup for a MainActivity. On failure it shows a complaint. On
 * success it wraps the activity's IabHelper in an InAppHelper and registers a receiver that uses
 * that helper as its listener.
 */
package tv.zenbetix.voicistars.ui.activity

import android.content.IntentFilter
import tv.zenbetix.tools.ui.utils.UiUtils
import tv.zenbetix.voicistars.billing.util.IabBroadcastReceiver
import tv.zenbetix.voicistars.billing.util.IabHelper
import tv.zenbetix.voicistars.billing.util.IabResult
import tv.zenbetix.voicistars.ui.mvp.main.InAppHelper

internal class MainActivitySetupIABClosure(private val activity: MainActivity): IabHelper.OnIabSetupFinishedListener{
    override fun onIabSetupFinished(result: IabResult) {
        if (!result.isSuccess) {
            // Oh noes, there was a problem.
            UiUtils.complain(activity, "Problem setting up in-app billing: $result")
        }else if (activity.iabHelper != null){
            // Only reached after a successful setup with a non-null iabHelper. If iabHelper is
            // null, nothing is created and no message is shown.
            activity.helper = InAppHelper(activity.iabHelper!!, activity)
            // The cast throws at runtime if the helper is not an IabBroadcastListener.
            activity.iabReceiver = IabBroadcastReceiver(activity.helper as IabBroadcastReceiver.IabBroadcastListener)
            val broadcastFilter = IntentFilter("com.android.vending.billing.PURCHASES_UPDATED")
            // The receiver hears only the purchases-updated action in the filter.
            activity.registerReceiver(activity.iabReceiver, broadcastFilter)
        }
    }

}
