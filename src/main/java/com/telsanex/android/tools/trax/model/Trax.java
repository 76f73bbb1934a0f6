/*
 * Data record for one tracking event, serialized by Gson with SerializedName mapping fields to
 * JSON keys. The constructor fills in device and app details from the source's application
 * context. with() then adds the source's path and referrer and the default navigation category.
 */
package com.telsanex.android.tools.trax.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;

import com.google.gson.annotations.SerializedName;
import com.telsanex.android.tools.trax.source.TraxSource;
import com.telsanex.android.tools.ui.screen.ScreenSize;

import java.util.Date;

public class Trax {

    private static final String DEFAULT_CATEGORY_NAVIGATION = "NAVIGATION_SHOW_NULL_NULL";

    @SerializedName("datetime") public Date date;

    @SerializedName("url") public String path;
    public String referrer;

    public String category;
    public String event;

    @SerializedName("site") public String host;
    public String version;

    @SerializedName("user") public String advId;
    @SerializedName("pixel_density") public float pixelRatio;
    @SerializedName("resolution_width") public int width;
    @SerializedName("resolution_height") public int height;

    //
    // Constructors
    //

    public Trax(TraxSource source) {
        initWithDefault(source.getApplicationContext());
    }


    private void initWithDefault(Context context) {

        Point size = ScreenSize.getSize(context);
        width = size.x;
        height = size.y;
        // The display scale factor, for example 2.0 on a screen with twice the baseline density.
        pixelRatio = context.getResources().getDisplayMetrics().density;

        // The timestamp is taken at construction, so it marks when the record was built rather
        // than when it was stored.
        date = new Date();
        host = context.getPackageName();

        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static Trax with(TraxSource traxSource) {
        Trax trax = new Trax(traxSource);

        trax.path = traxSource.getPath();
        trax.referrer = traxSource.getNavReferrer();

        trax.category = DEFAULT_CATEGORY_NAVIGATION;

        return trax;
    }
}
