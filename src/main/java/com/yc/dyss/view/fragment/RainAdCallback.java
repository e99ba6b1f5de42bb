/*
 * HomeSdkFragment counterpart of AdCloseCallback. A completed reward video calls requestRainReward
 * with the rain dialog captured when the listener was created.
 */
package com.yc.dyss.view.fragment;

import android.app.AlertDialog;

import com.yc.dyss.ad.RewardVideoManager;

// rain video watched: claim the rain packet
class RainAdCallback extends RewardVideoManager.RewardListener {
    private final HomeSdkFragment fragment;
    private final AlertDialog dialog;

    RainAdCallback(HomeSdkFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onComplete() {
        fragment.requestRainReward(dialog);
    }
}
