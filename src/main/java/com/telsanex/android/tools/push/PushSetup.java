package com.telsanex.android.tools.push;

import android.app.Application;

import com.telsanex.android.ids.ResourceIds;
import com.urbanairship.ay;
import com.urbanairship.c_2;
import com.urbanairship.push.a.g_2;
import com.urbanairship.push.m;

public final class PushSetup {

    public static void configure(final Application context, final g_2 eventListener) {

        final c_2 config = new c_2();

        // Development config
        config.c = context.getString(ResourceIds.UAIRSHIP_API_KEY_DEV);
        config.d = context.getString(ResourceIds.UAIRSHIP_API_SECRET_DEV);

        // Production config
        config.a = context.getString(ResourceIds.UAIRSHIP_API_KEY);
        config.b = context.getString(ResourceIds.UAIRSHIP_API_SECRET);

        config.k = true;

        config.h = context.getString(ResourceIds.sender_id);

        ay.a(context, config.a(), null);
        final m pushManager = ay.a().k;
        pushManager.d.b("com.urbanairship.push.USER_NOTIFICATIONS_ENABLED", true);
        m.f();

        if (eventListener != null) {
            ay.a().k.a = eventListener;
        }
    }

}
