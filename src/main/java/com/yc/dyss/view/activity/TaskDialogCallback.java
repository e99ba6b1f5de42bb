/*
 * Builds the requirement dialog for video tasks 30/31 from the index response, showing the reward
 * amounts and the steps. Its button checks usage access for every task but 31, because those are
 * timed by foreground usage, then requests the start endpoint and hands the response to
 * VideoTaskStartCallback. Closing it releases the install receiver and resets the static task
 * state shared with LingQuanActivity.
 */
package com.yc.dyss.view.activity;

import android.app.AlertDialog;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;

import com.yc.dyss.R;
import com.yc.dyss.net.HttpRequest;
import com.yc.dyss.net.RequestCallback;

class TaskDialogCallback extends RequestCallback {
    final LingQuanActivity activity;

    TaskDialogCallback(LingQuanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> jo) {
        AlertDialog dialog = new AlertDialog.Builder(this.activity.mActivity).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_zxyyb);
        dialog.setCancelable(false);

        this.activity.setText(window, R.id.coin, "+" + jo.get("coin"));
        this.activity.setText(window, R.id.coupon2, "+" + jo.get("coupon"));

        this.activity.setText(window, R.id.content, "点击下方按钮观看完整广告视频，再下载视频内推荐的APP并注册体验60秒以上，最后回到本页领取奖励。");
        this.activity.setText(window, R.id.tip, "<font color='#FC0C0C'>注：</font>若无APP下载请重新开始任务");
        window.findViewById(R.id.tip).setVisibility(View.VISIBLE);
        window.findViewById(R.id.taskRequirement).setVisibility(View.VISIBLE);

        window.findViewById(R.id.btn).setOnClickListener(v -> {
            // 31 以外的任务需要使用情况访问权限
            if (this.activity.taskId != 31 && !this.activity.hasUsageStatsPermission()) {
                this.activity.showUsageAccessDialog();
            } else {
                new HttpRequest(this.activity.mActivity, new VideoTaskStartCallback(this, dialog), "GET").request("https://api.app.example/api/v3/videodown3/start?id=" + this.activity.taskId, null);
            }
        });
        // Clears the static start time, ticket and package so that a later result check or
        // countdown dialog starts from nothing.
        window.findViewById(R.id.close).setOnClickListener(v -> {
            dialog.dismiss();
            if (this.activity.packageAddedReceiver != null) {
                this.activity.mActivity.unregisterReceiver(this.activity.packageAddedReceiver);
                this.activity.packageAddedReceiver = null;
            }
            LingQuanActivity.taskStartTime = 0;
            LingQuanActivity.taskTicket = "";
            LingQuanActivity.targetPackage = "";
        });
    }
}
