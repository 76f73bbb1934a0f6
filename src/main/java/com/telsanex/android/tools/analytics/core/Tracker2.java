/*
 * Contract for one analytics backend: report whether it is enabled, record a page view, and record
 * a categorized event for a page.
 */
package com.telsanex.android.tools.analytics.core;

import com.telsanex.android.tools.base.TrackedPage;

public interface Tracker2 {

    boolean isEnabled();

    void trackPage(final TrackedPage page);

    void trackEvent(final TrackedPage page, final String category, final String action, final String label, final String value);

}
