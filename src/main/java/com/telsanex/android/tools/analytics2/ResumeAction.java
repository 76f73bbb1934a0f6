package com.telsanex.android.tools.analytics2;

import android.app.Activity;

import com.telsanex.android.tools.attribution.AttributionSdk;

import h.c.b_2;

final class ResumeAction implements b_2<AttributionSdk> {

    final TrackingLifecycleCallbacks owner;

    final Activity activity;

    ResumeAction(final TrackingLifecycleCallbacks owner, final Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void call(final AttributionSdk attributionSdk) {
        attributionSdk.resumeSession(this.activity);
    }

}
