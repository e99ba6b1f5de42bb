/*
 * Returns the display height in px from the context's resources' display metrics.
 */
package com.yc.dyss.fview.util;

import android.content.Context;

public class ScreenSizeHelper {
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
