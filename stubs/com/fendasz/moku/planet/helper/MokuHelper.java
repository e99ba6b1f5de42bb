// Stand-in for the Moku screenshot-task SDK MokuHelper: instead of the SDK's task hall it shows a
// dialog titled as the options say, for the given user, with no tasks on offer.
package com.fendasz.moku.planet.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.fendasz.moku.planet.entity.MokuOptions;

public class MokuHelper {
    public static void startSdk(Context context, MokuOptions options) throws Exception {
        String user = options.values.getString("userId");
        if (TextUtils.isEmpty(user)) throw new IllegalArgumentException("userId is required");
        new AlertDialog.Builder(context)
                .setTitle(options.values.getString("titleText", "截图任务"))
                .setMessage("用户 " + user + "：暂无可做的截图任务")
                .setPositiveButton("关闭", null)
                .show();
    }
}
