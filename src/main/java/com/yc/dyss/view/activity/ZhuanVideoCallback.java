package com.yc.dyss.view.activity;

import android.util.ArrayMap;

import com.yc.dyss.ad.RewardVideoManager;
import com.yc.dyss.net.HttpRequest;
import com.yc.dyss.net.RequestCallback;
import com.yc.dyss.view.dialog.RewardDialog;

/**
 * Task 9: the server hands out a ticket, a reward video plays, and the finished video sends the
 * ticket back for the reward.
 */
class ZhuanVideoCallback extends RequestCallback {
    final LingQuanActivity activity;

    ZhuanVideoCallback(LingQuanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> jo) {
        String ticket = activity.tostring(jo.get("ticket"));
        RewardVideoManager.getInstance().showRewardVideo(activity.mActivity, 4, "", new RewardVideoManager.RewardListener() {
            @Override
            public void onComplete() {
                new HttpRequest(activity.mActivity, new RequestCallback() {
                    @Override
                    public void onSuccess(ArrayMap<String, Object> reward) {
                        RewardDialog.getInstance().show(activity.mContext, activity.parseint(reward.get("double")), activity.parseint(reward.get("coin")), 0,
                                activity.parseint(reward.get("coupon")), activity.tostring(reward.get("ticket")), "", new RewardDialog.RewardDialogListener() {
                                    @Override
                                    public void onDismiss() {
                                        activity.onResume();
                                    }
                                });
                    }
                }).request("https://api.app.example/api/v2/zhuan/video", "type=2&ticket=" + ticket);
            }
        });
    }
}
