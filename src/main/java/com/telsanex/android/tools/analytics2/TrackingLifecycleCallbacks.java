/*
 * Activity lifecycle listener that acts only on resume; every other callback is empty. When a
 * resumed activity is a BaseActivity2 that reports itself tracked, it requests the attribution
 * singleton and resumes its session through ResumeAction.
 */
package com.telsanex.android.tools.analytics2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.telsanex.android.tools.base.BaseActivity2;
import com.telsanex.android.tools.attribution.AttributionSdk;

public final class TrackingLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public final void onActivityCreated(final Activity context, final Bundle savedInstanceState) {

    }

    @Override
    public final void onActivityStarted(final Activity context) {

    }

    @Override
    public final void onActivityResumed(final Activity context) {
        // Other activity types and untracked activities skip attribution entirely; the session
        // call itself runs later on a new Rx thread, not on the caller's thread.
        if (context instanceof BaseActivity2 && ((BaseActivity2)context).isTracked()) {
            AttributionSdk.getInstance(context).subscribe(new ResumeAction(this, context));
        }
    }

    @Override
    public final void onActivityPaused(final Activity context) {

    }

    @Override
    public final void onActivityStopped(final Activity context) {

    }

    @Override
    public final void onActivitySaveInstanceState(final Activity context, final Bundle savedInstanceState) {

    }

    @Override
    public final void onActivityDestroyed(final Activity context) {

    }

}
