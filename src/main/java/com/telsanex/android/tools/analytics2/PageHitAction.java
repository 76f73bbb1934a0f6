/*
 * Rx action that reports its captured page as a page view to each tracker it receives, making one
 * trackPage call per emitted tracker.
 */
package com.telsanex.android.tools.analytics2;

import com.telsanex.android.tools.analytics.core.Tracker2;
import com.telsanex.android.tools.base.TrackedPage;

import rx.functions.Action1;

final class PageHitAction implements Action1<Tracker2> {

    final TrackedPage page;

    PageHitAction(final TrackedPage page) {
        this.page = page;
    }

    @Override
    public final void call(final Tracker2 tracker) {
        new StringBuilder("Tracker instance for hit page : ").append(tracker);
        tracker.trackPage(this.page);
    }

}
