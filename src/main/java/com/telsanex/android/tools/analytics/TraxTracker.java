/*
 * Forwards page views and events to the static TraxManager through one lazily created instance.
 * The constructor reads the Trax resource flag into the inherited enabled field and initializes
 * TraxManager only when that flag is true. trackPage and trackEvent hand their arguments straight
 * to TraxManager.
 */
package com.telsanex.android.tools.analytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telsanex.android.config.WitnessFlags;
import com.telsanex.android.tools.analytics.core.BaseTracker;
import com.telsanex.android.tools.analytics.core.Tracker2;
import com.telsanex.android.tools.trax.TraxManager;
import com.telsanex.android.tools.base.TrackedPage;

/**
 * Tracker allowing to propagate tracker callbacks to Trax tracking system
 */
public class TraxTracker
        extends BaseTracker {

    private static final String TAG = "TAG-" + TraxTracker.class.getSimpleName();

    private static TraxTracker instance;

    // ########## CONSTRUCTORS

    private TraxTracker(@NonNull final Context _context) {
        // Retrieve enable setting
        enabled = _context.getResources().getBoolean(WitnessFlags.WITNESS_TRAX_enabled);

        // Initialize trax manager
        if (enabled) {
            // Runs at most once, because the private constructor is reached only through the
            // synchronized getInstance.
            TraxManager.init(_context);
        }
    }

    @NonNull
    public static synchronized Tracker2 getInstance(@NonNull final TrackedPage origin) {
        // The first origin's application context builds the instance; later calls ignore origin
        // and return it.
        if (instance == null) {
            instance = new TraxTracker(origin.getApplicationContext());
        }
        return instance;
    }

    // ########## ACTION

    @Override
    public final void trackPage(@NonNull final TrackedPage origin) {
        TraxManager.track(origin);
    }

    @Override
    public final void trackEvent(@NonNull final TrackedPage origin, @NonNull final String category, @NonNull final String action, @Nullable final String label,
                           @Nullable final String value) {
        // All five arguments, including the nullable label and value, are passed on exactly as
        // received.
        TraxManager.trackEvent(origin, category, action, label, value);
    }
}
