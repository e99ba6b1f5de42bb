// Stand-in for Umeng analytics MobclickAgent: events go to the log only, nothing is sent; before
// UMConfigure.init they are dropped.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
        if (UMConfigure.isInit()) Log.d("MobclickAgent", eventId);
    }
}
