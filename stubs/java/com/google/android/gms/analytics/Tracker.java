// Stand-in for Google Analytics v4 of Play services (not served by Maven Central): Tracker, keeping every hit it sends.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    public final List<Map<String, String>> sentHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Map<String, String> params = new HashMap<>();
    public boolean exceptionReporting;
    public boolean advertisingIdCollection;

    Tracker(String trackingId) {
        params.put("&tid", trackingId);
    }

    public synchronized void set(String key, String value) {
        params.put(key, value);
    }

    /**
     * The real Tracker dispatches the merged hit to Google Analytics, while this stub only appends
     * it to sentHits.
     */
    public synchronized void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(params);
        sent.putAll(hit);
        sentHits.add(sent);
    }

    public void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        advertisingIdCollection = enable;
    }
}
