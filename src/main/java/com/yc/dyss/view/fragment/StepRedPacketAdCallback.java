package com.yc.dyss.view.fragment;

import com.yc.dyss.ad.RewardVideoManager;
import com.yc.dyss.config.AppConfig;

// step packet video watched: claim packet no; the packet dialog is already closed, so a failed video frees the lock
class StepRedPacketAdCallback extends RewardVideoManager.RewardListener {
    private final HomeSdkFragment fragment;
    private final int no;

    StepRedPacketAdCallback(HomeSdkFragment fragment, int no) {
        this.fragment = fragment;
        this.no = no;
    }

    @Override
    public void onComplete() {
        fragment.requestStepReward(no);
    }

    @Override
    public void onFail() {
        AppConfig.dialogShowing = false;
    }
}
