/*
 * Runs the reward video of a video-download task as two server steps that must happen in order. A
 * click on the ad asks the click endpoint for a ticket, and a finished video claims the reward
 * with that ticket. The ticket is kept in a single field per listener, so the click's answer must
 * arrive before onComplete runs; otherwise the user only gets a toast. After a claim is sent the
 * field is emptied again.
 */
package com.yc.dyss.view.activity;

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
class TaskRewardVideoListener extends RewardVideoManager.RewardListener {
    final LingQuanActivity activity;
    final AlertDialog dialog;
    final int id;
    private String ticket = "";

    TaskRewardVideoListener(LingQuanActivity activity, AlertDialog dialog, int id) {
        this.activity = activity;
        this.dialog = dialog;
        this.id = id;
    }

    @Override
    public void onClick() {
        // While no ticket is held, each click asks for one; once a ticket is set, further clicks
        // send nothing.
        if (activity.strempty(ticket)) {
            new HttpRequest(activity.mActivity, new RequestCallback() {
                @Override
                public void onSuccess(ArrayMap<String, Object> jo) {
                    ticket = activity.tostring(jo.get("ticket"));
                }
            }, "GET").request("https://api.app.example/api/v2/videodown/click?id=" + id, null);
        }
    }

    @Override
    public void onComplete() {
        if (activity.strempty(ticket)) {
            AppUtils.showToast(activity.mActivity, "请按要求完成任务");
            return;
        }
        new HttpRequest(activity.mActivity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> jo) {
                dialog.dismiss();
                // The claim answer fills the reward pop-up with the double flag, coins, no
                // fragments, coupons and the returned ticket. Closing the pop-up runs the
                // activity's onResume again.
                RewardDialog.getInstance().show(activity.mContext, activity.parseint(jo.get("double")), activity.parseint(jo.get("coin")), 0,
                        activity.parseint(jo.get("coupon")), activity.tostring(jo.get("ticket")), "", new RewardDialog.RewardDialogListener() {
                            @Override
                            public void onDismiss() {
                                activity.onResume();
                            }
                        });
            }
        }).request("https://api.app.example/api/v2/videodown/index", "id=" + id + "&ticket=" + ticket);
        // The ticket is cleared right after the request is built, before the answer comes back.
        // The request already carries the old value, and a repeated completion then finds no
        // ticket and gets the toast.
        ticket = "";
    }
}
