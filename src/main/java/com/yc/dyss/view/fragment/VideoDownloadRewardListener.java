package com.yc.dyss.view.fragment;

import android.app.AlertDialog;
import android.util.ArrayMap;

import com.yc.dyss.ad.RewardVideoManager;
import com.yc.dyss.net.HttpRequest;
import com.yc.dyss.net.RequestCallback;
import com.yc.dyss.view.dialog.RewardDialog;

/**
 * Video-download tasks (6, 11, 13): a finished video claims the task's reward.
 */
class VideoDownloadRewardListener extends RewardVideoManager.RewardListener {
    final TaskFragment fragment;
    final AlertDialog taskDialog;
    final int taskId;

    VideoDownloadRewardListener(TaskFragment fragment, AlertDialog taskDialog, int taskId) {
        this.fragment = fragment;
        this.taskDialog = taskDialog;
        this.taskId = taskId;
    }

    @Override
    public void onComplete() {
        new HttpRequest(fragment.activity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> response) {
                taskDialog.dismiss();
                RewardDialog.getInstance().show(fragment.activity, fragment.toInt(response.get("double")), fragment.toInt(response.get("coin")), 0,
                        fragment.toInt(response.get("coupon")), fragment.toText(response.get("ticket")), "", new RewardDialog.RewardDialogListener() {
                            @Override
                            public void onDismiss() {
                                fragment.onResume();
                            }
                        });
            }
        }).request("https://api.reward-app.example/api/v2/videodown/index", "id=" + taskId);
    }
}
