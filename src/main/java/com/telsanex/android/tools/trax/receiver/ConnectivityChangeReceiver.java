package com.telsanex.android.tools.trax.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.telsanex.android.tools.analytics2.StringResources;
import com.telsanex.android.tools.trax.service.TraxDispatcherService;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

    private static final String logTag = ConnectivityChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        // If we don't have a TraX host configured then this module should not be activated at all
        if(!TextUtils.isEmpty(context.getString(StringResources.trax_host))) {
            // Check if a network connection is ok
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnectedOrConnecting();

            // If data can be sent, we schedule that gently
            if (isConnected) {
                TraxDispatcherService.scheduleSoon(context);
            }
        }
    }
}
