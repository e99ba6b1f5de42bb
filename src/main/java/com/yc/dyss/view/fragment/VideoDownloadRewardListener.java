/*
 * Reward-video listener that ties an ad click to a reward claim through a ticket held per
 * listener. onClick fetches a ticket while none is held. onComplete sends the ticket with the task
 * id and then resets it. A successful claim closes the task dialog, shows RewardDialog with the
 * returned double, coin, coupon and ticket values, and calls the fragment's onResume when that
 * dialog closes.
 */
package com.yc.dyss.view.fragment;

import android.app.AlertDialog;
import android.util.ArrayMap;

import com.yc.dyss.ad.RewardVideoManager;
import com.yc.dyss.net.HttpRequest;
import com.yc.dyss.net.RequestCallback;
import com.yc.dyss.util.AppUtils;
import com.yc.dyss.view.dialog.RewardDialog;

/**
 * Video-download tasks (6, 11, 13), like task 27: clicking the ad fetches a ticket, and a finished
 * video claims the reward with it; without a click only a toast shows.
 */
class VideoDownloadRewardListener extends RewardVideoManager.RewardListener {
    final TaskFragment fragment;
    final AlertDialog taskDialog;
    final int taskId;
    /**
     * Starts empty; blank means no click has produced a ticket yet.
     */
    private String ticket = "";

    VideoDownloadRewardListener(TaskFragment fragment, AlertDialog taskDialog, int taskId) {
        this.fragment = fragment;
        this.taskDialog = taskDialog;
        this.taskId = taskId;
    }

    @Override
    public void onClick() {
        // While a ticket is held, further clicks send nothing. A click made before the first
        // answer arrives can still send a second request.
        if (fragment.isBlank(ticket)) {
            new HttpRequest(fragment.activity, new RequestCallback() {
                @Override
                public void onSuccess(ArrayMap<String, Object> response) {
                    ticket = fragment.toText(response.get("ticket"));
                }
            }, "GET").request("https://api.reward-app.example/api/v2/videodown/click?id=" + taskId, null);
        }
    }

    @Override
    public void onComplete() {
        if (fragment.isBlank(ticket)) {
            AppUtils.showToast(fragment.activity, "请按要求完成任务");
            return;
        }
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
        }).request("https://api.reward-app.example/api/v2/videodown/index", "id=" + taskId + "&ticket=" + ticket);
        // Cleared right after sending, without waiting for the answer, so the next video needs a
        // fresh click.
        ticket = "";
    }
}
