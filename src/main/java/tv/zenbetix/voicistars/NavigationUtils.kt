/*
 * Screen changes: logging out to the splash screen, opening settings, and opening a URL in another
 * app.
 */
package tv.zenbetix.voicistars

import android.app.Activity
import android.content.Intent
import android.net.Uri

import tv.zenbetix.voicistars.data.account.StarsAccountHelper
import tv.zenbetix.voicistars.ui.activity.SettingsActivity
import tv.zenbetix.voicistars.ui.activity.SplashActivity

object NavigationUtils {

    fun logout(activity: Activity) {
        StarsAccountHelper.logout()
        val intent = Intent(activity, SplashActivity::class.java)
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so the splash screen starts
        // alone and Back cannot return to screens of the logged-out account.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity.startActivity(intent)
    }

    fun goSettings(activity: Activity) {
        activity.startActivity(Intent(activity, SettingsActivity::class.java))
    }

    fun openStaticWebIntent(activity: Activity, url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
