package com.telsanex.android.tools.analytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telsanex.android.config.AppResourceIds;
import com.telsanex.android.config.WitnessFlags;
import com.telsanex.android.tools.analytics.core.BaseTracker;
import com.telsanex.android.tools.analytics.core.Tracker2;
import com.telsanex.android.tools.base.TrackedPage;

/**
 * Common GoogleAnalytics tracker
 */
public class GgaV2Tracker extends BaseTracker {

    private static final String TAG = "TAG-" + GgaV2Tracker.class.getSimpleName();
    private static GgaV2Tracker instance;
    // ########## FIELDS

    /**
     * Tracker reference
     */
    private Tracker tracker;

    // ########## CONSTRUCTORS

    private GgaV2Tracker(@NonNull Context _context) {
        // Retrieve enable setting
        enabled = _context.getResources().getBoolean(WitnessFlags.WITNESS_GGA_v2_enabled);

        // If available, setup automatic tracker instance
        if (enabled) {
            tracker = GoogleAnalytics.a(_context).a(_context.getResources().getString(AppResourceIds.GGA));
            tracker.b();
            tracker.a = true;
        }
    }

    @NonNull
    public static synchronized Tracker2 getInstance(@NonNull TrackedPage origin) {
        if (instance == null) {
            instance = new GgaV2Tracker(origin.getApplicationContext());
        }
        return instance;
    }

    // ########## ACTION

    @Override
    public final void trackPage(@NonNull TrackedPage origin) {
        // Send the hit of this virtual "page visit" to Google Analytics
        tracker.a("&cd", origin.getPageName());
        tracker.a("&dt", origin.getPageTitle());
        tracker.a("&dp", origin.getPath());

        // Build the dimensions
        final HitBuilders.ScreenViewBuilder mapping = new HitBuilders.ScreenViewBuilder();
        final SparseArray<String> customDimensions = origin.getCustomDimensions();
        if (customDimensions != null) {
            for (int i = 0, max = customDimensions.size(), index; i < max; i++) {
                index = customDimensions.keyAt(i);
                // get the object by the key
                mapping.a(index, customDimensions.valueAt(i));
            }
        }

        tracker.a(mapping.a());
    }

    @Override
    public final void trackEvent(@NonNull final TrackedPage origin, @NonNull String category, @NonNull String action, @Nullable String label, @Nullable String value) {
        new StringBuilder().append("Tag event : ").append(category).append(" - ").append(action).append(" - ").append(label).append(" - ").append(value);

        long valueAsNumber = -1;
        try {
            valueAsNumber = Long.parseLong(value);
        } catch (final NumberFormatException e) {
        }

        // Build the parameters
        final HitBuilders.EventBuilder mapping = new HitBuilders.EventBuilder();
        if (!TextUtils.isEmpty(category)) {
            mapping.a(category);
        }
        if (!TextUtils.isEmpty(action)) {
            mapping.b(action);
        }
        if (!TextUtils.isEmpty(label)) {
            mapping.c(label);
        }
        if (valueAsNumber != -1) {
            mapping.a(valueAsNumber);
        }

        tracker.a("&cd", origin.getPath());
        tracker.a("&dt", origin.getPageTitle());

        // Build the dimensions
        final SparseArray<String> customDimensions = origin.getCustomDimensions();
        if (customDimensions != null) {
            for (int i = 0, max = customDimensions.size(), index; i < max; i++) {
                index = customDimensions.keyAt(i);
                // get the object by the key
                mapping.a(index, customDimensions.valueAt(i));
            }
        }

        // Send the hit of this event to Google Analytics
        tracker.a(mapping.a());
    }
}
