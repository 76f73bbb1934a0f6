/*
 * Listens to Airship push events through a PushEventListener subclass and reads the "tag" string
 * from each notification's push bundle. When a notification is dismissed or opened, with or
 * without an action button, the stored notification for that tag is cleared through PushManager.
 * Posting only logs the tag and gameId. Every override also calls the superclass handler.
 */
package tv.zenbetix.voicistars.gcm

import android.content.Context
import android.util.Log

import com.telsanex.android.tools.push.PushEventListener
import com.urbanairship.AirshipReceiver.ActionButtonInfo
import com.urbanairship.AirshipReceiver.NotificationInfo

public class StarsReceiver : PushEventListener() {

    /**
     * Prefixes the class's simple name, giving "TAG-StarsReceiver".
     */
    private val TAG = "TAG-${StarsReceiver::class.java.simpleName}"

    override fun onNotificationPosted(context: Context, notificationInfo: NotificationInfo) {
        super.onNotificationPosted(context, notificationInfo)
        Log.d(TAG, "tag : ${notificationInfo.message.pushBundle.getString("tag")}")
        Log.d(TAG, "gameId : ${notificationInfo.message.pushBundle.getString("gameId")}")
    }

    override fun onNotificationDismissed(context: Context, notificationInfo: NotificationInfo) {
        super.onNotificationDismissed(context, notificationInfo)
        val notifTag = notificationInfo.message.pushBundle.getString("tag")
        // A missing tag is skipped, so nothing is cleared.
        notifTag?.let { PushManager.clearStoredNotification(context, it) }
    }

    override fun onNotificationOpened(context: Context, notificationInfo: NotificationInfo): Boolean {
        val notifTag = notificationInfo.message.pushBundle.getString("tag")
        notifTag?.let { PushManager.clearStoredNotification(context, it) }

        // Clearing happens before delegating, and the superclass result becomes the returned
        // Boolean.
        return super.onNotificationOpened(context, notificationInfo)
    }

    override fun onNotificationOpened(context: Context, notificationInfo: NotificationInfo, actionButtonInfo: ActionButtonInfo): Boolean {
        val notifTag = notificationInfo.message.pushBundle.getString("tag")
        notifTag?.let { PushManager.clearStoredNotification(context, it) }

        return super.onNotificationOpened(context, notificationInfo, actionButtonInfo)
    }
}
