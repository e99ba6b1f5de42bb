/*
 * Reward-video listener for HomeSdkFragment's floating bubbles. A completed video calls
 * requestBubbleReward with the dialog and bubble type fixed at construction.
 */
package com.yc.dyss.view.fragment;

import android.app.AlertDialog;

import com.yc.dyss.ad.RewardVideoManager;

// floating bubble video watched: claim that bubble (1 or 2)
class FloatRedPacketAdCallback extends RewardVideoManager.RewardListener {
    private final HomeSdkFragment fragment;
    private final AlertDialog dialog;
    private final int type;

    FloatRedPacketAdCallback(HomeSdkFragment fragment, AlertDialog dialog, int type) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.type = type;
    }

    @Override
    public void onComplete() {
        fragment.requestBubbleReward(dialog, type);
    }
}
