package com.telsanex.android.tools.push;

import android.content.Context;
import android.support.annotation.NonNull;

import com.urbanairship.d_2;
import com.urbanairship.e_2;
import com.urbanairship.f_2;
import com.urbanairship.push.PushMessage;

public class PushEventListener extends d_2 {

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
        new StringBuilder("Received push notification. Alert: ").append(message.d());
    }

    @Override
    public void onNotificationPosted(@NonNull final Context context, @NonNull final f_2 notification) {
        new StringBuilder("Notification posted : ").append(notification.a);
    }

    @Override
    public boolean onNotificationOpened(@NonNull final Context context, @NonNull final f_2 notification) {
        new StringBuilder("User clicked notification. Alert: ").append(notification.a.d());

        return super.onNotificationOpened(context, notification);
    }

    @Override
    public boolean onNotificationOpened(@NonNull final Context context, @NonNull final f_2 notification, @NonNull final e_2 actionButton) {
        new StringBuilder("User clicked notification. Alert: ").append(notification.a.d());

        return super.onNotificationOpened(context, notification, actionButton);
    }

    @Override
    public void onNotificationDismissed(@NonNull final Context context, @NonNull final f_2 notification) {
        super.onNotificationDismissed(context, notification);
        new StringBuilder("Notification dismissed. Alert: ").append(notification.a.d())
                .append(". Notification ID: ").append(notification.b);
    }
}
