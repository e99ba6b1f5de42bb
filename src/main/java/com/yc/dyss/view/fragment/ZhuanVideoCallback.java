package com.yc.dyss.view.fragment;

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
    final TaskFragment fragment;

    ZhuanVideoCallback(TaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> response) {
        String ticket = fragment.toText(response.get("ticket"));
        RewardVideoManager.getInstance().showRewardVideo(fragment.activity, 4, "", new RewardVideoManager.RewardListener() {
            @Override
            public void onComplete() {
                new HttpRequest(fragment.activity, new RequestCallback() {
                    @Override
                    public void onSuccess(ArrayMap<String, Object> reward) {
                        RewardDialog.getInstance().show(fragment.activity, fragment.toInt(reward.get("double")), fragment.toInt(reward.get("coin")), 0,
                                fragment.toInt(reward.get("coupon")), fragment.toText(reward.get("ticket")), "", new RewardDialog.RewardDialogListener() {
                                    @Override
                                    public void onDismiss() {
                                        fragment.onResume();
                                    }
                                });
                    }
                }).request("https://api.reward-app.example/api/v2/zhuan/video", "type=1&ticket=" + ticket);
            }
        });
    }
}
