/*
 * Records the install referrer broadcast into the ATPrefs preferences under ATReferrer;
 * getReferrer reads it back, yielding null until one is saved.
 */
package com.evtelin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class InstallReferrerReceiver extends BroadcastReceiver {

    public static String getReferrer(Context context) {
        String r;
        SharedPreferences localSharedPreferences = context.getSharedPreferences("ATPrefs", 0);
        r = localSharedPreferences.getString("ATReferrer", null);
        return r;
    }

    public final void onReceive(Context paramContext, Intent paramIntent) {
        try {
            // Null intents and other actions are skipped, and any exception in handling is
            // swallowed.
            if ((paramIntent != null) && (paramIntent.getAction().equals("com.android.vending.INSTALL_REFERRER"))) {
                String str = paramIntent.getStringExtra("referrer");
                SharedPreferences.Editor localEditor;
                if (str != null) {
                    // Each ampersand becomes %26, so a=1&b=2 is stored as a=1%26b=2.
                    str = str.replace("&", "%26");
                    localEditor = paramContext.getSharedPreferences("ATPrefs", 0).edit();
                    // commit writes synchronously, so the value is persisted before onReceive
                    // returns.
                    localEditor.putString("ATReferrer", str).commit();
                }
            }
        } catch (Exception localException) {
        }
    }
}
