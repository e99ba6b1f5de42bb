/*
 * Handles the detail response for the download-and-trial tasks 30 and 31 opened through
 * loadTaskDetail. It shows a non-cancelable dialog with the offered coin and coupon, and its
 * button starts the task on the server. The fragment's static taskId, set just before that
 * request, decides the path. The close button clears the fragment's shared static task state so a
 * later task starts from zero.
 */
package com.yc.dyss.view.fragment;

import android.app.AlertDialog;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;

import com.yc.dyss.R;
import com.yc.dyss.net.HttpRequest;
import com.yc.dyss.net.RequestCallback;

class TaskDialogCallback extends RequestCallback {
    final TaskFragment fragment;

    TaskDialogCallback(TaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> response) {
        AlertDialog dialog = new AlertDialog.Builder(fragment.activity).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_task);
        dialog.setCancelable(false);

        fragment.setWindowHtmlText(window, R.id.coin, "+" + response.get("coin"));
        fragment.setWindowHtmlText(window, R.id.coupon, "+" + response.get("coupon"));

        fragment.setWindowHtmlText(window, R.id.content, "点击下方按钮观看完整广告视频，再下载视频内推荐的APP并注册体验60秒以上，最后回到本页领取奖励。");
        fragment.setWindowHtmlText(window, R.id.tip, "<font color='#FC0C0C'>注：</font>若无APP下载请重新开始任务");
        window.findViewById(R.id.tip).setVisibility(View.VISIBLE);
        window.findViewById(R.id.tips_layout).setVisibility(View.VISIBLE);
        window.findViewById(R.id.btn).setOnClickListener(v -> {
            // Task 31 is timed by wall clock in reportTaskProgress, so it needs no usage access.
            // Every other id here measures the installed app's foreground time, so without usage
            // access the user is sent to grant it first. TaskStartCallback receives this callback
            // and the dialog.
            if (fragment.taskId == 31 || fragment.hasUsageStatsPermission()) {
                new HttpRequest(fragment.activity, new TaskStartCallback(this, dialog), "GET")
                        .request("https://api.reward-app.example/api/v3/videodown3/start?id=" + fragment.taskId, null);
            } else
                fragment.showUsagePermissionDialog();
        });
        // Closing abandons the task. The install receiver, if one is registered, is removed so a
        // later install is not recorded, and the start time, ticket and package are cleared.
        window.findViewById(R.id.close).setOnClickListener(v -> {
            dialog.dismiss();

            if (fragment.packageAddedReceiver != null) {
                fragment.activity.unregisterReceiver(fragment.packageAddedReceiver);
                fragment.packageAddedReceiver = null;
            }
            TaskFragment.taskStartTime = 0;
            TaskFragment.downloadTicket = "";
            TaskFragment.installedPackage = "";
        });
    }
}
