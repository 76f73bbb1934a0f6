/*
 * Static entry point that fans page and event hits out to five analytics trackers. Each hit builds
 * a fresh observable of the per-page tracker instances, drops disabled ones, and delivers the rest
 * to a hit action on a new thread, so callers return before any tracker runs. register and
 * unregister attach and detach the lifecycle listener that resumes attribution sessions, sharing
 * it through a static field.
 */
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

import rx.schedulers.Schedulers;
import rx.Observable;

public class TrackingManager {

    static final String TAG = "TAG-" + TrackingManager.class.getSimpleName();

    private static TrackingLifecycleCallbacks lifecycleCallbacks;

    private static Observable<Tracker2> createTrackerObservable(final TrackedPage page) {
        // A null page is rejected here, before any tracker instance is looked up.
        if (page == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }

        return Observable.just(
                        XitiTracker.getInstance(page),
                        GgaTracker.getInstance(page),
                        GgaV2Tracker.getInstance(page),
                        TraxTracker.getInstance(page),
                        AnswersTracker.getInstance(page)
                )
                .filter(new EnabledTrackerFilter())
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.newThread());
    }

    public static void register(final Application context) {
        TrackingManager.lifecycleCallbacks = new TrackingLifecycleCallbacks();
        context.registerActivityLifecycleCallbacks(TrackingManager.lifecycleCallbacks);
    }

    public static void unregister(final Application context) {
        // The guard covers unregister without an earlier register; the Trax dispatch runs in
        // either case.
        if (TrackingManager.lifecycleCallbacks != null) {
            context.unregisterActivityLifecycleCallbacks(TrackingManager.lifecycleCallbacks);
        }

        TraxManager.dispatch();
    }

    public static void initialize() {
    }

    public static void trackPage(final TrackedPage page) {
        // Pages that are not ready are skipped without notice; trackEvent has no such check.
        if (page.isReady()) {
            createTrackerObservable(page).subscribe(new PageHitAction(page));
        }
    }

    public static void trackEvent(final TrackedPage page, final String category, final String action, final String label, final String value) {
        createTrackerObservable(page).subscribe(new EventHitAction(page, category, action, label, value));
    }

}
