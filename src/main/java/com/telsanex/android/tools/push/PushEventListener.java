/*
 * Urban Airship receiver that overrides the channel-registration, push-received and notification
 * callbacks. The handlers read fields from the message or notification, such as the alert text and
 * the notification id, and the opened and dismissed handlers also defer to the base receiver.
 */
package com.telsanex.android.tools.push;

import android.content.Context;
import android.support.annotation.NonNull;

import com.urbanairship.AirshipReceiver;
import com.urbanairship.AirshipReceiver.ActionButtonInfo;
import com.urbanairship.AirshipReceiver.NotificationInfo;
import com.urbanairship.push.PushMessage;

public class PushEventListener extends AirshipReceiver {

    private static final String TAG = PushEventListener.class.getSimpleName();

    @Override
    protected void onChannelRegistrationSucceeded(final Context context, final String channelId) {
        new StringBuilder("Channel registration updated. Channel Id:").append(channelId).append(".");
    }

    @Override
    protected void onChannelRegistrationFailed(final Context context) {
    }

    @Override
    protected void onPushReceived(@NonNull final Context context, @NonNull final PushMessage message, final boolean notificationPosted) {
        new StringBuilder("Received push notification. Alert: ").append(message.getAlert());
    }

    @Override
    public void onNotificationPosted(@NonNull final Context context, @NonNull final NotificationInfo notification) {
        new StringBuilder("Notification posted : ").append(notification.getMessage());
    }

    @Override
    public boolean onNotificationOpened(@NonNull final Context context, @NonNull final NotificationInfo notification) {
        new StringBuilder("User clicked notification. Alert: ").append(notification.getMessage().getAlert());

        // Returns the base receiver's answer unchanged, so handling of an opened notification
        // stays with the base receiver's behaviour.
        return super.onNotificationOpened(context, notification);
    }

    @Override
    public boolean onNotificationOpened(@NonNull final Context context, @NonNull final NotificationInfo notification, @NonNull final ActionButtonInfo actionButton) {
        new StringBuilder("User clicked notification. Alert: ").append(notification.getMessage().getAlert());

        // Same as the plain open handler, but also passes the tapped action button to the base
        // receiver.
        return super.onNotificationOpened(context, notification, actionButton);
    }

    @Override
    public void onNotificationDismissed(@NonNull final Context context, @NonNull final NotificationInfo notification) {
        // Base handling runs first here, before the message fields are read.
        super.onNotificationDismissed(context, notification);
        new StringBuilder("Notification dismissed. Alert: ").append(notification.getMessage().getAlert())
                .append(". Notification ID: ").append(notification.getNotificationId());
    }
}
