/*
 * Holds a tracker's enabled state in a public flag, read through the final isEnabled.
 */
package com.telsanex.android.tools.analytics.core;

public abstract class BaseTracker implements Tracker2 {

    public boolean enabled;

    @Override
    public final boolean isEnabled() {
        return this.enabled;
    }

}
