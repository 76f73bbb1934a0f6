/*
 * Represents one tracking request. It holds either TrackingParams, from which a URL is built when
 * sent, or a ready URL. The id ties it to a stored database row, and noId means it has none. For
 * stored hits, the constructor appends their timestamp to the URL as "olt".
 */
package com.evtelin;

import android.text.TextUtils;

public final class Hit {

    /**
     * Sentinel id (-1) for hits that have no database row. Both QueueRunner and sendHit test
     * against it.
     */
    public static int noId = -1;

    String url;
    TrackingParams params;
    int id = Hit.noId;
    private boolean persistent;
    private long timestamp;

    public Hit(TrackingParams paramTrackingParams, boolean paramBoolean, int paramInt) {
        initialize(null, paramTrackingParams, paramBoolean, paramInt, 0L);
    }

    public Hit(String paramString) {
        initialize(paramString, null, true, Hit.noId, 0L);
    }

    public Hit(String paramString, int paramInt, long paramLong) {
        initialize(paramString, null, true, paramInt, paramLong);
    }

    private void initialize(String paramString, TrackingParams paramTrackingParams, boolean paramBoolean, int paramInt, long paramLong) {
        params = paramTrackingParams;
        id = paramInt;
        timestamp = paramLong;
        persistent = paramBoolean;
        // Only hits with a real database id get "&olt=" plus their timestamp. For example, a
        // stored timestamp of 1500 ms appends "&olt=1.5" through appendTime.
        if (paramInt != Hit.noId) {
            StringBuilder builder = new StringBuilder(paramString);
            builder = builder.append("&olt=");
            TrackingClient.appendTime(builder, getTimestamp());
            url = builder.toString();
        } else {
            url = paramString;
        }
    }

    /**
     * A hit counts as empty only when it has neither a URL nor params. QueueRunner then stops
     * without sending or storing it.
     */
    public final boolean isEmpty() {
        return (TextUtils.isEmpty(url)) && (params == null);
    }

    public final long getTimestamp() {
        // A zero timestamp is filled in lazily with the current time on first read. That reading
        // time then stays fixed for later calls.
        if (timestamp == 0) {
            timestamp = System.currentTimeMillis();
        }
        return timestamp;
    }

}
