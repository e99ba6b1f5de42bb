/*
 * Reads two window metrics of an activity: the platform's navigation-bar height dimension, and
 * whether the window is flagged fullscreen.
 */
package com.yc.dyss.util;

import android.app.Activity;
import android.view.WindowManager;

public class NavigationBarUtils {
    public static int getNavigationBarHeight(Activity activity) {
        // The dimension is looked up by name in the android package; 0 is returned when that
        // resource does not exist.
        int id = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isStatusBarHidden(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }
}
