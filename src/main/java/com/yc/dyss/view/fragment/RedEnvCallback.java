/*
 * Reward-video listener for HomeFragment's step envelopes. A completed video calls
 * requestRedEnvReward with the envelope number no first and the dialog second.
 */
package com.yc.dyss.view.fragment;

import android.app.AlertDialog;

import com.yc.dyss.ad.RewardVideoManager;

// step envelope video watched: claim envelope no
class RedEnvCallback extends RewardVideoManager.RewardListener {
    private final HomeFragment fragment;
    private final int no;
    private final AlertDialog dialog;

    RedEnvCallback(HomeFragment fragment, int no, AlertDialog dialog) {
        this.fragment = fragment;
        this.no = no;
        this.dialog = dialog;
    }

    @Override
    public void onComplete() {
        fragment.requestRedEnvReward(no, dialog);
    }
}
