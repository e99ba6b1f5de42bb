package com.yc.dyss.view.activity;

import com.yc.dyss.ad.RewardVideoManager;

// the sign-in video: a watched video signs in
public class AdRewardCallback extends RewardVideoManager.RewardListener {
    private final QianDaoActivity activity;

    public AdRewardCallback(QianDaoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        activity.requestSign(null);
    }
}
