/*
 * Starts the Airship push SDK for an application, reading the development and production
 * key/secret pairs and the GCM sender id from string resources. After takeOff it enables user
 * notifications and, when given one, installs a custom notification factory.
 */
package com.telsanex.android.tools.push;

import android.app.Application;

import com.telsanex.android.ids.ResourceIds;
import com.urbanairship.UAirship;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.push.notifications.NotificationFactory;
import com.urbanairship.push.PushManager;

public final class PushSetup {

    public static void configure(final Application context, final NotificationFactory notificationFactory) {

        final AirshipConfigOptions.Builder config = new AirshipConfigOptions.Builder();

        // Development config
        config.setDevelopmentAppKey(context.getString(ResourceIds.UAIRSHIP_API_KEY_DEV));
        config.setDevelopmentAppSecret(context.getString(ResourceIds.UAIRSHIP_API_SECRET_DEV));

        // Production config
        config.setProductionAppKey(context.getString(ResourceIds.UAIRSHIP_API_KEY));
        config.setProductionAppSecret(context.getString(ResourceIds.UAIRSHIP_API_SECRET));

        // With production mode on, the production key and secret are the pair chosen; the
        // development pair is set but not selected.
        config.setInProduction(true);

        config.setGcmSender(context.getString(ResourceIds.sender_id));

        // takeOff has to run before the UAirship.shared() calls below; the null argument registers
        // no ready callback.
        UAirship.takeOff(context, config.build(), null);
        final PushManager pushManager = UAirship.shared().getPushManager();
        pushManager.setUserNotificationsEnabled(true);

        // A null factory leaves the SDK's default notification factory in place.
        if (notificationFactory != null) {
            UAirship.shared().getPushManager().setNotificationFactory(notificationFactory);
        }
    }

}
