/*
 * Reward-video listener for HomeFragment's bubble dialogs. Completion asks the fragment to claim
 * the bubble identified by code, handing over the dialog it was built with.
 */
package com.yc.dyss.view.fragment;

import android.app.AlertDialog;

import com.yc.dyss.ad.RewardVideoManager;

// bubble video watched: claim that bubble (1 or 2)
class BubbleCallback extends RewardVideoManager.RewardListener {
    private final HomeFragment fragment;
    private final AlertDialog dialog;
    private final int code;

    BubbleCallback(HomeFragment fragment, AlertDialog dialog, int code) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.code = code;
    }

    @Override
    public void onComplete() {
        fragment.requestBubbleReward(dialog, code);
    }
}
