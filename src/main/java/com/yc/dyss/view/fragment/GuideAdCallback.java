/*
 * Reward-video listener for the news guide. When the video completes, HomeSdkFragment requests its
 * red envelope with the dialog given at construction; other listener events keep the base
 * behaviour.
 */
package com.yc.dyss.view.fragment;

import android.app.AlertDialog;

import com.yc.dyss.ad.RewardVideoManager;

// news guide video watched: claim the news red envelope
class GuideAdCallback extends RewardVideoManager.RewardListener {
    private final HomeSdkFragment fragment;
    private final AlertDialog dialog;

    GuideAdCallback(HomeSdkFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onComplete() {
        fragment.requestRedEnvelope(dialog);
    }
}
