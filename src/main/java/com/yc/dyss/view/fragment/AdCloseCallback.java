/*
 * Reward-video listener for HomeFragment's rain dialog. When the video reports completion, it asks
 * the fragment to claim the rain reward, passing along the dialog it was built with.
 */
package com.yc.dyss.view.fragment;

import android.app.AlertDialog;

import com.yc.dyss.ad.RewardVideoManager;

// rain video watched: claim the rain envelope
class AdCloseCallback extends RewardVideoManager.RewardListener {
    private final HomeFragment fragment;
    private final AlertDialog dialog;

    AdCloseCallback(HomeFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onComplete() {
        fragment.requestRainReward(dialog);
    }
}
