/*
 * Ties page tracking to the activity lifecycle. After creation it reads an optional referrer extra
 * and lets the subclass build its tracked context. Each resume reports the page to
 * TrackingManager, and each pause calls TrackingManager.initialize().
 */
package com.telsanex.android.tools.base;

import android.os.Bundle;

import com.telsanex.android.tools.analytics2.TrackingManager;
import com.telsanex.android.tools.ui.activity.ToolkitActivity;

public abstract class BaseActivity2 extends ToolkitActivity implements TrackedPage {

    protected boolean tracked;

    protected String navigationType = "navigation";
    protected String referrer;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (getIntent().hasExtra("referrer")) {
            referrer = getIntent().getStringExtra("referrer");
        }

        // Called after referrer is set, so the subclass can already read it here.
        initTrackedContext();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        TrackingManager.trackPage(this);

    }

    @Override
    protected void onPause() {
        super.onPause();

        TrackingManager.initialize();
    }

    public final boolean isTracked() {
        return tracked;
    }
}
