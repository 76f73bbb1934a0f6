// Stand-in for MobileAppTracker 3.x (not served by Maven Central): MobileAppTracker, keeping its keys, referral sources and session count.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

public class MobileAppTracker {

    private static MobileAppTracker instance;

    public final String advertiserId;
    public final String conversionKey;
    public String referralSource;
    public String referralUrl;
    public int sessionCount;

    private MobileAppTracker(String advertiserId, String conversionKey) {
        this.advertiserId = advertiserId;
        this.conversionKey = conversionKey;
    }

    public static synchronized MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
        instance = new MobileAppTracker(advertiserId, conversionKey);
        return instance;
    }

    public synchronized void setReferralSources(Activity activity) {
        referralSource = activity.getCallingPackage();
        referralUrl = activity.getIntent() != null ? activity.getIntent().getDataString() : null;
    }

    /**
     * The real SDK records a session with its server, while this stub only increments
     * sessionCount.
     */
    public synchronized void measureSession() {
        sessionCount++;
    }
}
