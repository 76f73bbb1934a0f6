/*
 * Lazily created singleton that sets up Facebook app events and the mobile app tracker from string
 * resources, then resumes attribution sessions on request. Each backend is switched on only when
 * its resource values are non-empty, so missing configuration leaves it off rather than failing.
 */
package com.telsanex.android.tools.attribution;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mobileapptracker.MobileAppTracker;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.telsanex.android.tools.analytics2.StringResources;

import rx.Observable;

public class AttributionSdk {

    private static final String TAG = "TAG-" + AttributionSdk.class.getSimpleName();

    private static AttributionSdk instance;

    public MobileAppTracker matSdk;

    private AttributionSdk(final Context context) {
        FacebookSdk.sdkInitialize(context);

        final String fbAppId = context.getString(StringResources.fb_app_id);
        if (!TextUtils.isEmpty(fbAppId)) {
            AppEventsLogger.activateApp(context.getApplicationContext(), fbAppId);
        }

        final String advertiserId = context.getString(StringResources.mat_adv_id);
        final String conversionKey = context.getString(StringResources.mat_conv_key);
        // Both the advertiser id and the conversion key are required; if either is empty, matSdk
        // stays null and resumeSession does nothing.
        if (!TextUtils.isEmpty(advertiserId) && !TextUtils.isEmpty(conversionKey)) {
            this.matSdk = MobileAppTracker.init(context.getApplicationContext(), advertiserId, conversionKey);
        }
    }

    public final void resumeSession(final Activity activity) {
        if (this.matSdk != null) {
            this.matSdk.setReferralSources(activity);
            this.matSdk.measureSession();
        }
    }

    public static Observable<AttributionSdk> getInstance(final Activity context) {
        // The instance is built on the calling thread at first request, from the application
        // context; only its delivery to subscribers moves to a new thread.
        if (instance == null) {
            instance = new AttributionSdk(context.getApplicationContext());
        }
        return Observable.just(instance)
                .subscribeOn(rx.schedulers.Schedulers.newThread())
                .observeOn(rx.schedulers.Schedulers.newThread());
    }

}
