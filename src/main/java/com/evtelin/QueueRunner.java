package com.evtelin;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.Iterator;

final class QueueRunner implements Runnable {

    final TrackingClient tracker;

    QueueRunner(TrackingClient paramATTag) {
        tracker = paramATTag;
    }

    public final void run() {
        Hit localHit = null;
        synchronized (tracker.pending) {
            if (!tracker.pending.empty()) {
                localHit = (Hit) tracker.pending.pop();
            }
        }
        if (localHit == null) {
            return;
        }
        ConnectivityState connectivityState = tracker.connectivity;
        Reachability state;
        NetworkInfo wifi = connectivityState.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connectivityState.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (wifi != null && wifi.getState()
                .equals(NetworkInfo.State.CONNECTED)) {
            connectivityState.reachable = true;
            state = Reachability.ReachableViaWiFi;
        } else if (mobile != null && mobile.getState()
                .equals(NetworkInfo.State.CONNECTED)) {
            connectivityState.reachable = true;
            state = Reachability.ReachableViaWWAN;
        } else {
            state = Reachability.NotReachable;
        }

        if (state != Reachability.NotReachable) {
            TrackingClient tracker = this.tracker;
            ArrayList<Hit> savedHits = tracker.database.loadHits();

            int i = 0;
            Iterator<Hit> it = savedHits.iterator();
            boolean success = true;
            while (it.hasNext()) {
                success = success && tracker.sendHit(it.next());
                if (!success) {
                    break;
                }
            }
            i = success ? 1 : 0;

            if (i != 0) {
                if (localHit.isEmpty()) {
                    this.tracker.database.close();
                    return;
                }
                TrackingParams parameters = localHit.params;
                if (parameters != null) {
                    TrackingClient myTracker = this.tracker;
                    try {
                        if (myTracker.offlineMode == OfflineMode.OfflineModeAlways) {
                            parameters.setConnectionType("offline");
                        } else if (state == Reachability.ReachableViaWiFi) {
                            parameters.setConnectionType("wifi");
                        } else if (state == Reachability.ReachableViaWWAN) {
                            parameters.setConnectionType("gsm");
                        } else if (state == Reachability.NotReachable) {
                            parameters.setConnectionType("wifi");
                        }
                    } catch (Throwable localThrowable2) {

                    }

                    localHit.url = this.tracker.buildUrl(parameters);
                }
                if (tracker.sendHit(localHit)) {
                    this.tracker.database.close();
                    return;
                }
            } else {
                if (localHit.isEmpty()) {
                    this.tracker.database.close();
                    return;
                }
            }
        }
        if (this.tracker.offlineMode != OfflineMode.OfflineModeNever
            & localHit.id == Hit.noId) {
            TrackingParams parameters = localHit.params;
            if (parameters != null) {
                parameters.setConnectionType("offline");
                localHit.url = this.tracker.buildUrl(parameters);
            }

            if (localHit.url.indexOf("http", 0) != -1) {
                this.tracker.database.insertHit(localHit);
            }
        }
        this.tracker.database.close();
        this.tracker.pending.empty();
    }
}
