/*
 * Handles the server's answer to one voice-ad reward check. It adds the coin and coupon amounts to
 * the listener's running totals, keeps the latest message and marks the reward as received. If the
 * ad was already closed, it calls onAdClose again so that the reward dialog appears.
 */
package com.yc.dyss.view.activity;

import android.util.ArrayMap;

import com.yc.dyss.net.RequestCallback;

class RewardCallback extends RequestCallback {
    final VoiceRewardListener rewardListener;

    RewardCallback(VoiceRewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> jo) {
        // Amounts add up because the verify call can fire for several steps of one ad.
        this.rewardListener.rewardCoin += this.rewardListener.loadCallback.taskCallback.activity.parseint(jo.get("coin"));
        this.rewardListener.rewardCoupon += this.rewardListener.loadCallback.taskCallback.activity.parseint(jo.get("coupon"));
        this.rewardListener.rewardMessage = this.rewardListener.loadCallback.taskCallback.activity.tostring(jo.get("message"));
        this.rewardListener.rewarded = true;
        if (this.rewardListener.adClosed)
            this.rewardListener.onAdClose();
    }
}
