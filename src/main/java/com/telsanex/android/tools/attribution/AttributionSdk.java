package com.telsanex.android.tools.attribution;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.b.s;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.telsanex.android.resources.AppResourceIds;

import h.j;

public class AttributionSdk {

    private static final String TAG = "TAG-" + AttributionSdk.class.getSimpleName();

    private static AttributionSdk instance;

    public s matSdk;

    private AttributionSdk(final Context context) {
        FacebookSdk.sdkInitialize(context);

        final String fbAppId = context.getString(AppResourceIds.fb_app_id);
        if (!TextUtils.isEmpty(fbAppId)) {
            AppEventsLogger.activateApp(context.getApplicationContext(), fbAppId);
        }

        final String advertiserId = context.getString(AppResourceIds.mat_advertisedId);
        final String conversionKey = context.getString(AppResourceIds.mat_conversionKey);
        if (!TextUtils.isEmpty(advertiserId) && !TextUtils.isEmpty(conversionKey)) {
            this.matSdk = s.a(context.getApplicationContext(), advertiserId, conversionKey);
        }
    }

    public final void resumeSession(final Activity activity) {
        if (this.matSdk != null) {
            this.matSdk.a(activity);
            this.matSdk.b();
        }
    }

    public static j<AttributionSdk> getInstance(final Activity context) {
        if (instance == null) {
            instance = new AttributionSdk(context.getApplicationContext());
        }
        return j.a(instance)
                .b(h.g.a_2.a())
                .a(h.g.a_2.a())
                .b();
    }

}
