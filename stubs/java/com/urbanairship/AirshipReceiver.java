// Stand-in for Urban Airship 7.1 (not served by Maven Central): AirshipReceiver, dispatching the push broadcasts to its callbacks.
package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.urbanairship.push.PushMessage;

public abstract class AirshipReceiver extends BroadcastReceiver {

    private static final String ACTION_CHANNEL_UPDATED = "com.urbanairship.push.CHANNEL_UPDATED";
    private static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    private static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
    private static final String ACTION_NOTIFICATION_DISMISSED = "com.urbanairship.push.DISMISSED";
    private static final String EXTRA_CHANNEL_ID = "com.urbanairship.push.EXTRA_CHANNEL_ID";
    private static final String EXTRA_ERROR = "com.urbanairship.push.EXTRA_ERROR";
    private static final String EXTRA_PUSH_MESSAGE_BUNDLE = "com.urbanairship.push.EXTRA_PUSH_MESSAGE_BUNDLE";
    private static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";
    private static final String EXTRA_NOTIFICATION_BUTTON_ID = "com.urbanairship.push.EXTRA_NOTIFICATION_BUTTON_ID";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_CHANNEL_UPDATED.equals(action)) {
            if (intent.getBooleanExtra(EXTRA_ERROR, false)) {
                onChannelRegistrationFailed(context);
            } else {
                onChannelRegistrationSucceeded(context, intent.getStringExtra(EXTRA_CHANNEL_ID));
            }
            return;
        }
        Bundle pushBundle = intent.getBundleExtra(EXTRA_PUSH_MESSAGE_BUNDLE);
        PushMessage message = new PushMessage(pushBundle != null ? pushBundle : new Bundle());
        boolean notificationPosted = intent.hasExtra(EXTRA_NOTIFICATION_ID);
        NotificationInfo info = new NotificationInfo(message, intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1));
        if (ACTION_PUSH_RECEIVED.equals(action)) {
            onPushReceived(context, message, notificationPosted);
            if (notificationPosted) {
                onNotificationPosted(context, info);
            }
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            if (intent.hasExtra(EXTRA_NOTIFICATION_BUTTON_ID)) {
                onNotificationOpened(context, info, new ActionButtonInfo(intent.getStringExtra(EXTRA_NOTIFICATION_BUTTON_ID)));
            } else {
                onNotificationOpened(context, info);
            }
        } else if (ACTION_NOTIFICATION_DISMISSED.equals(action)) {
            onNotificationDismissed(context, info);
        }
    }

    protected void onChannelRegistrationSucceeded(Context context, String channelId) {
    }

    protected void onChannelRegistrationFailed(Context context) {
    }

    protected void onPushReceived(Context context, PushMessage message, boolean notificationPosted) {
    }

    protected void onNotificationPosted(Context context, NotificationInfo notificationInfo) {
    }

    /**
     * Urban Airship's own receiver launches the app's launcher activity when this returns false.
     * This stub ignores the return value and launches nothing, and it reads only the button id
     * into ActionButtonInfo.
     */
    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo) {
        return false;
    }

    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo, ActionButtonInfo actionButtonInfo) {
        return false;
    }

    protected void onNotificationDismissed(Context context, NotificationInfo notificationInfo) {
    }

    public static class NotificationInfo {
        private final PushMessage message;
        private final int notificationId;

        NotificationInfo(PushMessage message, int notificationId) {
            this.message = message;
            this.notificationId = notificationId;
        }

        public PushMessage getMessage() {
            return message;
        }

        public int getNotificationId() {
            return notificationId;
        }
    }

    public static class ActionButtonInfo {
        private final String buttonId;

        ActionButtonInfo(String buttonId) {
            this.buttonId = buttonId;
        }

        public String getButtonId() {
            return buttonId;
        }
    }
}
