// Stand-in for Urban Airship 7.1 (not served by Maven Central): DefaultNotificationFactory, a plain alert notification.
package com.urbanairship.push.notifications;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.urbanairship.push.PushMessage;

public class DefaultNotificationFactory extends NotificationFactory {

    private int smallIconId;
    private int color = NotificationCompat.COLOR_DEFAULT;

    public DefaultNotificationFactory(Context context) {
        super(context);
        smallIconId = context.getApplicationInfo().icon;
    }

    public void setSmallIconId(int smallIconId) {
        this.smallIconId = smallIconId;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public Notification createNotification(PushMessage message, int notificationId) {
        String alert = message.getAlert();
        if (TextUtils.isEmpty(alert)) {
            return null;
        }
        Context context = getContext();
        return new NotificationCompat.Builder(context)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(alert)
                .setSmallIcon(smallIconId)
                .setColor(color)
                .setAutoCancel(true)
                .build();
    }
}
