/*
 * Display size helper.
 */
package com.netease.lava.base.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.WindowManager;

public class VideoUtils {

    /** Full size of the default display in pixels, as a rect at the origin. */
    public static Rect getDisplaySize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // getRealSize includes system decoration such as the navigation bar, so the rect covers
        // the whole screen in its current orientation.
        windowManager.getDefaultDisplay().getRealSize(size);
        return new Rect(0, 0, size.x, size.y);
    }
}
