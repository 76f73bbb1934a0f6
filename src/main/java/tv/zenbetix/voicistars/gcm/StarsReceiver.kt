package tv.zenbetix.voicistars.gcm

import android.content.Context
import android.util.Log

import com.telsanex.android.tools.push.PushEventListener
import com.urbanairship.e_2
import com.urbanairship.f_2

public class StarsReceiver : PushEventListener() {

    private val TAG = "TAG-${StarsReceiver::class.java.simpleName}"

    override fun onNotificationPosted(context: Context, notificationInfo: f_2) {
        super.onNotificationPosted(context, notificationInfo)
        Log.d(TAG, "tag : ${notificationInfo.a().g().getString("tag")}")
        Log.d(TAG, "gameId : ${notificationInfo.a().g().getString("gameId")}")
    }

    override fun onNotificationDismissed(context: Context, notificationInfo: f_2) {
        super.onNotificationDismissed(context, notificationInfo)
        val notifTag = notificationInfo.a().g().getString("tag")
        notifTag?.let { PushManager.clearStoredNotification(context, it) }
    }

    override fun onNotificationOpened(context: Context, notificationInfo: f_2): Boolean {
        val notifTag = notificationInfo.a().g().getString("tag")
        notifTag?.let { PushManager.clearStoredNotification(context, it) }

        return super.onNotificationOpened(context, notificationInfo)
    }

    override fun onNotificationOpened(context: Context, notificationInfo: f_2, actionButtonInfo: e_2): Boolean {
        val notifTag = notificationInfo.a().g().getString("tag")
        notifTag?.let { PushManager.clearStoredNotification(context, it) }

        return super.onNotificationOpened(context, notificationInfo, actionButtonInfo)
    }
}
