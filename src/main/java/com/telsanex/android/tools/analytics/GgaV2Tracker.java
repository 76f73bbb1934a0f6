/*
 * Sends screen-view and event hits to Google Analytics through its own lazily created singleton,
 * separate from GgaTracker, so both can exist at once. The constructor reads a separate v2 boolean
 * flag into the inherited enabled field but builds its tracker from the same tracker-id string
 * resource. Both track methods set three tracker-level fields before sending: screen name ("&cd")
 * from the page name, title ("&dt") and document path ("&dp") from the page path, with no space
 * substitution. Custom dimensions are copied onto each hit builder the same way in both methods.
 */
package com.telsanex.android.tools.analytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telsanex.android.tools.analytics2.StringResources;
import com.telsanex.android.config.WitnessFlags;
import com.telsanex.android.tools.analytics.core.BaseTracker;
import com.telsanex.android.tools.analytics.core.Tracker2;
import com.telsanex.android.tools.base.TrackedPage;

/**
 * Common GoogleAnalytics tracker
 */
public class GgaV2Tracker extends BaseTracker {

    private static final String TAG = "TAG-" + GgaV2Tracker.class.getSimpleName();
    /**
     * Held for the process lifetime; the v2 flag is read only when this is first created.
     */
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
            // Created only when the v2 flag is true.
            tracker = GoogleAnalytics.getInstance(_context).newTracker(_context.getResources().getString(StringResources.GGA));
            tracker.enableExceptionReporting(true);
            tracker.enableAdvertisingIdCollection(true);
        }
    }

    /**
     * Synchronized so concurrent first calls share one instance; later origins do not affect
     * creation.
     */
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
        tracker.set("&cd", origin.getPageName());
        // Title and path are tracker-level, so later hits reuse them until the next call replaces
        // them.
        tracker.set("&dt", origin.getPageTitle());
        tracker.set("&dp", origin.getPath());

        // Build the dimensions
        final HitBuilders.ScreenViewBuilder mapping = new HitBuilders.ScreenViewBuilder();
        // A null map sends the hit without custom dimensions.
        final SparseArray<String> customDimensions = origin.getCustomDimensions();
        if (customDimensions != null) {
            // Position-based loop: a SparseArray with keys {2, 7} yields dimensions 2 and 7 via
            // keyAt, not 0 and 1.
            for (int i = 0, max = customDimensions.size(), index; i < max; i++) {
                index = customDimensions.keyAt(i);
                // get the object by the key
                mapping.setCustomDimension(index, customDimensions.valueAt(i));
            }
        }

        // Sent with the name, title and path just set on the tracker.
        tracker.send(mapping.build());
    }

    @Override
    public final void trackEvent(@NonNull final TrackedPage origin, @NonNull String category, @NonNull String action, @Nullable String label, @Nullable String value) {
        new StringBuilder().append("Tag event : ").append(category).append(" - ").append(action).append(" - ").append(label).append(" - ").append(value);

        // Stays -1 when parseLong throws NumberFormatException for null or non-integer text such
        // as "12.0".
        long valueAsNumber = -1;
        try {
            valueAsNumber = Long.parseLong(value);
        } catch (final NumberFormatException e) {
        }

        // Build the parameters
        final HitBuilders.EventBuilder mapping = new HitBuilders.EventBuilder();
        // Null or empty category, action or label is simply not set on the hit.
        if (!TextUtils.isEmpty(category)) {
            mapping.setCategory(category);
        }
        if (!TextUtils.isEmpty(action)) {
            mapping.setAction(action);
        }
        if (!TextUtils.isEmpty(label)) {
            mapping.setLabel(label);
        }
        // The literal string "-1" is dropped too, since it equals the marker.
        if (valueAsNumber != -1) {
            mapping.setValue(valueAsNumber);
        }

        // Repeated here because an event may follow other pages' hits that changed these tracker
        // fields.
        tracker.set("&cd", origin.getPageName());
        tracker.set("&dt", origin.getPageTitle());
        tracker.set("&dp", origin.getPath());

        // Build the dimensions
        final SparseArray<String> customDimensions = origin.getCustomDimensions();
        if (customDimensions != null) {
            for (int i = 0, max = customDimensions.size(), index; i < max; i++) {
                index = customDimensions.keyAt(i);
                // get the object by the key
                mapping.setCustomDimension(index, customDimensions.valueAt(i));
            }
        }

        // Send the hit of this event to Google Analytics
        tracker.send(mapping.build());
    }
}
