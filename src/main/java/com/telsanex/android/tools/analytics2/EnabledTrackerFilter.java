package com.telsanex.android.tools.analytics2;

import com.telsanex.android.tools.analytics.core.Tracker2;

import h.c.f_2;

final class EnabledTrackerFilter implements f_2<Tracker2, Boolean> {

    @Override
    public final Boolean call(final Tracker2 tracker) {
        return tracker.isEnabled();
    }

}
