/*
 * Adds one verified step's coin and coupon to the reward listener's totals and marks the reward
 * ready. If the ad has already closed, it runs onAdClose again so the dialog appears now.
 */
package com.yc.dyss.view.fragment;

import android.util.ArrayMap;

import com.yc.dyss.net.RequestCallback;

class VoiceRewardCallback extends RequestCallback {
    final VoiceAdRewardListener rewardListener;

    VoiceRewardCallback(VoiceAdRewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> response) {
        rewardListener.coinTotal += rewardListener.loadCallback.taskCallback.fragment.toInt(response.get("coin"));
        rewardListener.couponTotal += rewardListener.loadCallback.taskCallback.fragment.toInt(response.get("coupon"));
        rewardListener.rewardMessage = rewardListener.loadCallback.taskCallback.fragment.toText(response.get("message"));
        rewardListener.rewardReady = true;
        if (rewardListener.adClosed)
            rewardListener.onAdClose();
    }
}
