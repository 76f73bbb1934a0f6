/*
 * A tracking source that also supplies a page name and custom dimensions keyed by integer index.
 */
package com.telsanex.android.tools.base;

import android.util.SparseArray;

import com.telsanex.android.tools.trax.source.TraxSource;

public interface TrackedPage extends TraxSource {

    public String getPageName();

    public SparseArray<String> getCustomDimensions();
}
