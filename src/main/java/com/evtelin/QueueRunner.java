/*
 * Runs on the client's single-thread executor once per enqueued hit and sends at most one popped
 * hit per run. It pops one pending hit under the stack's lock and checks Wi-Fi, then mobile
 * connectivity. When online, it first replays stored hits oldest first, then sends the popped hit
 * with a connection-type label. If the device is offline or a send fails, the hit may be written
 * to the database, depending on the offline mode. It shares the tracker's pending stack, database,
 * connectivity state and offline mode.
 */
package com.evtelin;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.Iterator;

final class QueueRunner implements Runnable {

    final TrackingClient tracker;

    QueueRunner(TrackingClient paramTrackingClient) {
        tracker = paramTrackingClient;
    }

    public final void run() {
        Hit localHit = null;
        // The lock is needed because enqueue adds from other threads. enqueue inserts at index 0
        // and pop removes the last element, so hits leave in the order they were queued.
        synchronized (tracker.pending) {
            if (!tracker.pending.empty()) {
                localHit = tracker.pending.pop();
            }
        }
        if (localHit == null) {
            return;
        }
        ConnectivityState connectivityState = tracker.connectivity;
        Reachability state;
        NetworkInfo wifi = connectivityState.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connectivityState.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Wi-Fi is checked before mobile, so a device connected to both reports Wi-Fi. This code
        // sets the reachable flag to true and never resets it.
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
            ArrayList<Hit> savedHits = tracker.database.loadHits();

            Iterator<Hit> it = savedHits.iterator();
            boolean success = true;
            while (it.hasNext()) {
                // Replay stops at the first failure, so later stored rows stay for a future run.
                // sendHit deletes each stored row it sends successfully.
                success = success && tracker.sendHit(it.next());
                if (!success) {
                    break;
                }
            }

            if (success) {
                // With nothing to send, the run ends here after the replay.
                if (localHit.isEmpty()) {
                    this.tracker.database.close();
                    return;
                }
                TrackingParams parameters = localHit.params;
                if (parameters != null) {
                    try {
                        // The label is "offline" when the mode is always offline, otherwise "wifi"
                        // or "gsm" according to the detected network.
                        if (this.tracker.offlineMode == OfflineMode.OfflineModeAlways) {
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

                    // The URL is built now, not at enqueue time, so it carries the current time
                    // and the connection label.
                    localHit.url = this.tracker.buildUrl(parameters);
                }
                // Success ends the run. A failed send falls through to the offline storage below.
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
        // Stores the hit only when the mode is not Never and the hit has no database id. This
        // keeps a failed replay of a stored row from adding a duplicate row. Before storing, it
        // rebuilds the URL with connection type "offline".
        if (this.tracker.offlineMode != OfflineMode.OfflineModeNever
            & localHit.id == Hit.noId) {
            TrackingParams parameters = localHit.params;
            if (parameters != null) {
                parameters.setConnectionType("offline");
                localHit.url = this.tracker.buildUrl(parameters);
            }

            // Only a URL containing "http" is written.
            if (localHit.url.indexOf("http", 0) != -1) {
                this.tracker.database.insertHit(localHit);
            }
        }
        this.tracker.database.close();
        this.tracker.pending.empty();
    }
}
