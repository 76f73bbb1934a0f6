package com.telsanex.android.tools.analytics2;

import com.telsanex.android.tools.analytics.core.Tracker2;
import com.telsanex.android.tools.base.TrackedPage;

import h.c.b_2;

final class PageHitAction implements b_2<Tracker2> {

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
