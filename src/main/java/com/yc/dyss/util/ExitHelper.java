package com.yc.dyss.util;

import android.app.Activity;
import android.widget.Toast;

public class ExitHelper {
    private static long lastPress;

    // true: first press, consumed with a hint; false: second press within 2 s, caller exits
    public static boolean handleBackPress(Activity activity) {
        long now = System.currentTimeMillis();
        if (now - lastPress > 2000) {
            lastPress = now;
            Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            return true;
        }
        lastPress = 0;
        return false;
    }
}
