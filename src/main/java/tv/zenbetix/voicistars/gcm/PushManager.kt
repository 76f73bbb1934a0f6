/*
 * Builds the Urban Airship notification factory that rewrites alerts for star and tile pushes, and
 * wraps the shared push manager's tag, alias and enable settings. For each star or tile push, the
 * factory reads the previous notification stored under that tag in the default shared preferences.
 * It cancels the notifications being replaced, rewrites the alert text, and stores the new
 * notification id and tile count. The isNewStar flag links the two branches: a star push sets it,
 * so that later tile pushes announce the new image, and clearing the stored tile record resets it.
 * Pushes with any other tag pass through unchanged.
 */
package tv.zenbetix.voicistars.gcm

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.content.ContextCompat
import android.text.TextUtils

import com.telsanex.voicistars.R
import com.urbanairship.UAirship
import com.urbanairship.push.PushMessage
import com.urbanairship.push.notifications.DefaultNotificationFactory
import com.urbanairship.push.notifications.NotificationFactory

import org.json.JSONObject

import tv.zenbetix.voicistars.data.Consts

object PushManager {

    private val TAG = "TAG-${PushManager::class.java.simpleName}"

    /**
     * Set when a star push arrives. It is held only in memory, so it is false again after the
     * process restarts.
     */
    internal var isNewStar: Boolean = false

    fun getFactory(context: Context): NotificationFactory {
        val factory = object : DefaultNotificationFactory(context) {
            override fun createNotification(originMessage: PushMessage, notificationId: Int): Notification {
                var message: PushMessage? = originMessage

                val tag = originMessage.pushBundle.getString("tag")

                // For a star push, the previous star and tile notifications are cancelled so that
                // only the new star's notification remains.
                if (TextUtils.equals(Consts.PUSH_TAG_STAR, tag)) {
                    val prevStarNotif = getStoredNotification(context, tag)
                    val prevStarNotifId = prevStarNotif.optInt("notifId")
                    val notifManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // optInt returns 0 when there is no stored record, so 0 means there is nothing
                    // to cancel.
                    if (prevStarNotifId != 0) { notifManager.cancel(prevStarNotifId) }
                    // Clear tile notif
                    val prevTileNotifId = getStoredNotification(context, Consts.PUSH_TAG_TILE).optInt("notifId")
                    if (prevTileNotifId != 0) {
                        notifManager.cancel(prevTileNotifId)
                        // Clearing the tile record also resets isNewStar, which is set again just
                        // below.
                        clearStoredNotification(context, Consts.PUSH_TAG_TILE)
                    }
                    // Store notif
                    storeNotification(context, notificationId, tag, "", 0)
                    isNewStar = true
                    // Customize the alert text
                    var bundle = Bundle(message!!.pushBundle)
                    bundle.putString("com.urbanairship.push.ALERT", "L'image mystère vient d'être découverte !")
                    message = PushMessage(bundle)

                } else if (TextUtils.equals(Consts.PUSH_TAG_TILE, tag)) {
                    // Update body depending on previous notifs
                    val previousNotif = getStoredNotification(context, tag)
                    val prevNbTiles = previousNotif.optInt("nbTiles")
                    val prevNotifId = previousNotif.optInt("notifId")

                    // The first tile after a star finds the tile record cleared and announces one
                    // tile. The second finds nbTiles 1 and a stored id, cancels that notification
                    // and announces 2 tiles.
                    if (isNewStar) {
                        // This is a new star, we don't want 2 notifs for this star
                        if (prevNotifId != 0 && prevNbTiles > 0) {
                            var bundle = Bundle(message!!.pushBundle)
                            bundle.putString("com.urbanairship.push.ALERT", "Une nouvelle image mystère est disponible avec " + (prevNbTiles + 1) + " cases dévoilées !")
                            message = PushMessage(bundle)
                            // Also remove previous notif
                            val notifManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                            notifManager.cancel(prevNotifId)

                        } else {
                            var bundle = Bundle(message!!.pushBundle)
                            bundle.putString("com.urbanairship.push.ALERT", "Une nouvelle image mystère est disponible" + " avec une case dévoilée !")
                            message = PushMessage(bundle)
                        }
                    } else {
                        // This is a new tile notif, replace old by new
                        if (prevNotifId != 0) {
                            var bundle = Bundle(message!!.pushBundle)
                            bundle.putString("com.urbanairship.push.ALERT", "" + (prevNbTiles + 1) + " nouvelles cases viennent d'être dévoilées !")
                            message = PushMessage(bundle)
                            // Also remove previous notif
                            val notifManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                            notifManager.cancel(prevNotifId)

                        } else {
                            var bundle = Bundle(message!!.pushBundle)
                            bundle.putString("com.urbanairship.push.ALERT", "Une nouvelle case vient d'être dévoilée !")
                            message = PushMessage(bundle)
                        }
                    }
                    // Update notification infos
                    storeNotification(context, notificationId, tag, "", prevNbTiles + 1)
                }
                return super.createNotification(message!!, notificationId)
            }
        }
        // Every notification built by this factory uses the push icon and the accent color.
        factory.setSmallIconId(R.drawable.ic_push)
        factory.setColor(ContextCompat.getColor(context, R.color.colorAccent))
        return factory
    }

    /**
     * Overwrites this tag's record with a JSON string. apply() writes to disk in the background,
     * but the in-memory preferences change at once, so the next getStoredNotification call sees
     * the new record.
     */
    fun storeNotification(ctx: Context, notifId: Int, notificationTag: String, gameId: String, nbTiles: Int) {
        val sp = PreferenceManager.getDefaultSharedPreferences(ctx)
        val editor = sp.edit()
        val json = JSONObject()
        json.put("notifId", notifId)
        json.put("notifTag", notificationTag)
        json.put("gameId", gameId)
        json.put("nbTiles", nbTiles)
        json.put("time", System.currentTimeMillis().toString())
        editor.putString(notificationTag, json.toString())
        editor.apply()
    }

    fun clearStoredNotification(ctx: Context, notificationTag: String) {
        val sp = PreferenceManager.getDefaultSharedPreferences(ctx)
        val editor = sp.edit()
        editor.remove(notificationTag)
        editor.apply()
        // the new image was announced with this tile notification: the next tiles are announced on their own
        if (TextUtils.equals(Consts.PUSH_TAG_TILE, notificationTag)) isNewStar = false
    }

    /**
     * Returns an empty object when nothing is stored for the tag, so optInt lookups on it yield 0.
     */
    fun getStoredNotification(ctx: Context, tag: String): JSONObject {
        val sp = PreferenceManager.getDefaultSharedPreferences(ctx)
        return JSONObject(sp.getString(tag, "{}"))
    }

    fun setPushEnabled(enabled: Boolean) {
        UAirship.shared().pushManager.setUserNotificationsEnabled(enabled)
    }

    fun setPushAlias(value: String) {
        UAirship.shared().pushManager.setAlias(value)
    }

    fun unregisterAllTags() {
        updateTags(false)
    }

    fun registerAllTags() {
        updateTags(true)
    }

    /**
     * Applies the register flag to each tag in Consts.PUSH_TAGS, making one setTags call per tag.
     */
    private fun updateTags(register: Boolean) {
        for (tag in Consts.PUSH_TAGS) {
            updateTag(tag, register)
        }
    }

    /**
     * Reads the current tag collection, adds or removes this one tag, then writes the whole
     * collection back through setTags.
     */
    fun updateTag(tag: String, register: Boolean) {
        val tags = UAirship.shared().pushManager.tags
        if (register) {
            tags.add(tag)
        } else {
            tags.remove(tag)
        }
        UAirship.shared().pushManager.setTags(tags)
    }

}
