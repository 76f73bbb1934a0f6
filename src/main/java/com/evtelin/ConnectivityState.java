/*
 * Holds the system ConnectivityManager fetched from the supplied Context, plus a package-visible
 * reachability flag that starts false.
 */
package com.evtelin;

import android.content.Context;
import android.net.ConnectivityManager;

public final class ConnectivityState {

    public final ConnectivityManager connectivityManager;
    boolean reachable;

    public ConnectivityState(Context paramContext) {
        reachable = false;
        connectivityManager = (ConnectivityManager) paramContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
