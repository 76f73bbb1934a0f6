// Stand-in for Urban Airship 7.1 (not served by Maven Central): UAirship, the take-off entry point.
package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.PushManager;

public class UAirship {

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static UAirship sharedAirship;

    private final AirshipConfigOptions airshipConfigOptions;
    private final PushManager pushManager = new PushManager();

    private UAirship(AirshipConfigOptions options) {
        airshipConfigOptions = options;
    }

    /**
     * This stub ignores the application and rebuilds sharedAirship on every call, while the real
     * takeOff only takes effect once.
     */
    public static synchronized void takeOff(Application application, AirshipConfigOptions options, OnReadyCallback readyCallback) {
        sharedAirship = new UAirship(options);
        if (readyCallback != null) {
            readyCallback.onAirshipReady(sharedAirship);
        }
    }

    public static synchronized UAirship shared() {
        if (sharedAirship == null) {
            throw new IllegalStateException("Take off must be called before shared()");
        }
        return sharedAirship;
    }

    public AirshipConfigOptions getAirshipConfigOptions() {
        return airshipConfigOptions;
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
