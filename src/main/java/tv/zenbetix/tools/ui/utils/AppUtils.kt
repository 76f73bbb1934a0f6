/*
 * Helpers that read this app's version and send the user to other apps: the Play Store page, an
 * email composer or a deeplink, plus a check that a package is installed.
 */
package tv.zenbetix.tools.ui.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

object AppUtils {

    fun getVersionName(context: Context): String {
        // versionName may be null, which is returned as an empty string.
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }

    fun goRateApp(activity: Activity) {
        goPlayStore(activity, activity.packageName)
    }

    fun goSuggest(activity: Activity, email: String) {
        // ACTION_SENDTO with a mailto: URI offers only apps that handle email.
        activity.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email")))
    }

    fun hasApp(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun openDeeplink(context: Context, uri: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
    }

    fun goPlayStore(context: Context, packageName: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }
}
