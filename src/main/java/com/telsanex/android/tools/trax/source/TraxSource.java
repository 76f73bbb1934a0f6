/*
 * Supplies what building a Trax record needs: path, referrer, category and application context,
 * plus readiness and title.
 */
package com.telsanex.android.tools.trax.source;

import android.content.Context;

public interface TraxSource {

    public boolean isReady();

    public String getPageTitle();
    public String getPath();

    public String getCategory();

    public void initTrackedContext();

    public String getNavReferrer();

    public Context getApplicationContext();
}
