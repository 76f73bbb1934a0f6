/*
 * Rx action run when the attribution singleton is emitted; it resumes the attribution session for
 * the activity captured at construction.
 */
package com.telsanex.android.tools.analytics2;

import android.app.Activity;

import com.telsanex.android.tools.attribution.AttributionSdk;

import rx.functions.Action1;

final class ResumeAction implements Action1<AttributionSdk> {

    final TrackingLifecycleCallbacks owner;

    final Activity activity;

    ResumeAction(final TrackingLifecycleCallbacks owner, final Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void call(final AttributionSdk attributionSdk) {
        // Has no effect when the attribution singleton did not set up its mobile app tracker.
        attributionSdk.resumeSession(this.activity);
    }

}
