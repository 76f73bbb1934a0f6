/*
 * Rx predicate that keeps only trackers whose isEnabled returns true, so disabled backends never
 * receive hits.
 */
package com.telsanex.android.tools.analytics2;

import com.telsanex.android.tools.analytics.core.Tracker2;

import rx.functions.Func1;

final class EnabledTrackerFilter implements Func1<Tracker2, Boolean> {

    @Override
    public final Boolean call(final Tracker2 tracker) {
        return tracker.isEnabled();
    }

}
