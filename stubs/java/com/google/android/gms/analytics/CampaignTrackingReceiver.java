// Stand-in for Google Analytics v4 of Play services (not served by Maven Central): CampaignTrackingReceiver, the install-referrer receiver.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    /**
     * Does nothing in this stub, unlike the Play services receiver, which hands the referrer to
     * Analytics.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
