package com.telsanex.android.tools.analytics2;

import android.app.Application;

import com.telsanex.android.tools.analytics.AnswersTracker;
import com.telsanex.android.tools.analytics.GgaTracker;
import com.telsanex.android.tools.analytics.GgaV2Tracker;
import com.telsanex.android.tools.analytics.TraxTracker;
import com.telsanex.android.tools.analytics.XitiTracker;
import com.telsanex.android.tools.analytics.core.Tracker2;
import com.telsanex.android.tools.base.TrackedPage;
import com.telsanex.android.tools.trax.TraxManager;

import h.d.a.s;
import h.j;

public class TrackingManager {

    static final String TAG = "TAG-" + TrackingManager.class.getSimpleName();

    private static TrackingLifecycleCallbacks lifecycleCallbacks;

    private static j<Tracker2> createTrackerObservable(final TrackedPage page) {
        if (page == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }

        return j.a(
                        XitiTracker.getInstance(page),
                        GgaTracker.getInstance(page),
                        GgaV2Tracker.getInstance(page),
                        TraxTracker.getInstance(page),
                        AnswersTracker.getInstance(page)
                )
                .a(new s(new EnabledTrackerFilter()))
                .b(h.g.a_2.a())
                .a(h.g.a_2.a())
                .b();
    }

    public static void register(final Application context) {
        TrackingManager.lifecycleCallbacks = new TrackingLifecycleCallbacks();
        context.registerActivityLifecycleCallbacks(TrackingManager.lifecycleCallbacks);
    }

    public static void unregister(final Application context) {
        if (TrackingManager.lifecycleCallbacks != null) {
            context.unregisterActivityLifecycleCallbacks(TrackingManager.lifecycleCallbacks);
        }

        TraxManager.dispatch();
    }

    public static void initialize() {
    }

    public static void trackPage(final TrackedPage page) {
        if (page.isReady()) {
            createTrackerObservable(page).a(new PageHitAction(page));
        }
    }

    public static void trackEvent(final TrackedPage page, final String category, final String action, final String label, final String value) {
        createTrackerObservable(page).a(new EventHitAction(page, category, action, label, value));
    }

}
