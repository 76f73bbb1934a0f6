/*
 * Returns the default display's size in pixels, read through the window manager, with x as the
 * width and y as the height.
 */
package com.telsanex.android.tools.ui.screen;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public final class ScreenSize {

    public static Point getSize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }
}
