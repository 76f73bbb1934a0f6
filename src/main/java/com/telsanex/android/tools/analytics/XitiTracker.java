/*
 * Reports page views to the Xiti TrackingClient through one lazily created instance, while events
 * are dropped. The constructor reads the Xiti resource flag into the inherited enabled field. When
 * the flag is set, it initializes TrackingClient with the subdomain, site id and sub-site id from
 * string resources and keeps the sub-site id. trackPage turns the page path into a label and sends
 * it together with that sub-site id.
 */
package com.telsanex.android.tools.analytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telsanex.android.tools.analytics2.StringResources;
import com.telsanex.android.config.WitnessFlags;
import com.telsanex.android.tools.analytics.core.BaseTracker;
import com.telsanex.android.tools.analytics.core.Tracker2;
import com.telsanex.android.tools.base.TrackedPage;
import com.evtelin.Params;
import com.evtelin.TrackingClient;
import com.evtelin.TrackingParams;

/**
 * Common Xiti tracker
 */
public class XitiTracker extends BaseTracker {

    private static final String TAG = "TAG-" + XitiTracker.class.getSimpleName();

    private static XitiTracker instance;

    // ########## FIELDS

    /**
     * Tracker reference params
     */
    private String subSiteId;

    // ########## CONSTRUCTORS

    private XitiTracker(@NonNull Context _context) {
        // Retrieve enable setting
        enabled = _context.getResources().getBoolean(WitnessFlags.WITNESS_XITI_enabled);

        // If available, setup automatic tracker instance
        if (enabled) {
            //Initialize params
            TrackingClient.getInstance(_context, _context.getResources().getString(StringResources.xitiSubDomain), _context.getResources().getString(StringResources.xitiSiteId), _context.getResources().getString(StringResources.xitiSubSiteId));
            // Assigned only when enabled; otherwise it stays null.
            this.subSiteId = _context.getResources().getString(StringResources.xitiSubSiteId);
        }
    }

    @NonNull
    public static synchronized Tracker2 getInstance(@NonNull TrackedPage origin) {
        if (instance == null) {
            // Later calls return this same instance whatever origin they pass.
            instance = new XitiTracker(origin.getApplicationContext());
        }
        return instance;
    }

    // ########## ACTION

    @Override
    public final void trackPage(@NonNull TrackedPage origin) {
        // Label rule: slashes become "::" and spaces become underscores, so the path "news/top
        // stories" is sent as "news::top_stories".
        final TrackingParams trackData = new TrackingParams();
        //Format source label
        final String pageLabel = origin.getPath().replace("/", "::").replace(" ", "_");

        // sets page default parameters
        trackData.put(Params.pageName, pageLabel);
        // The siteId parameter carries the sub-site id, not the main site id given at
        // initialization.
        trackData.put(Params.siteId, subSiteId);

        // call track
        TrackingClient.track(trackData);
    }

    /**
     * A no-op whether or not the tracker is enabled.
     */
    @Override
    public final void trackEvent(@NonNull TrackedPage origin, @NonNull String category, @NonNull String action, @Nullable String label, @Nullable String value) {
        // Events are not sent to Xiti
    }


}
