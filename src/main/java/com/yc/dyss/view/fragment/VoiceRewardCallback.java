package com.yc.dyss.view.fragment;

import android.util.ArrayMap;

import com.yc.dyss.net.RequestCallback;

/**
 * Adds each verified step's coin and coupon to the listener's running totals and keeps the latest
 * message. rewardReady lets onAdClose show the summary.
 */
class VoiceRewardCallback extends RequestCallback {
    final VoiceAdRewardListener rewardListener;

    VoiceRewardCallback(VoiceAdRewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> arrayMap) {
        VoiceAdRewardListener coinListener = rewardListener;
        coinListener.coinTotal += coinListener.loadCallback.taskCallback.fragment.toInt(arrayMap.get("coin"));
        VoiceAdRewardListener couponListener = rewardListener;
        couponListener.couponTotal += couponListener.loadCallback.taskCallback.fragment.toInt(arrayMap.get("coupon"));
        VoiceAdRewardListener messageListener = rewardListener;
        messageListener.rewardMessage = messageListener.loadCallback.taskCallback.fragment.toText(arrayMap.get("message"));
        rewardListener.rewardReady = true;
        if (rewardListener.adClosed)
            rewardListener.onAdClose();
    }
}
