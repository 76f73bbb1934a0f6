/*
 * Rx action that forwards one event hit to each tracker it receives. The page and the four event
 * strings are captured at construction, so every tracker emitted for that hit gets identical
 * values.
 */
package com.telsanex.android.tools.analytics2;

import com.telsanex.android.tools.analytics.core.Tracker2;
import com.telsanex.android.tools.base.TrackedPage;

import rx.functions.Action1;

final class EventHitAction implements Action1<Tracker2> {

    final TrackedPage page;

    final String category;
    final String action;
    final String label;
    final String value;

    EventHitAction(final TrackedPage page, final String category, final String action, final String label, final String value) {
        this.page = page;

        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
    }

    @Override
    public final void call(final Tracker2 tracker) {
        new StringBuilder("Tracker instance for hit event : ").append(tracker);
        // The arguments pass through unchanged, so any null category, action, label or value
        // reaches the tracker as is.
        tracker.trackEvent(this.page, this.category, this.action, this.label, this.value);
    }

}
