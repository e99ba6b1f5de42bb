package com.yc.dyss.view.activity;

import android.util.ArrayMap;

import com.yc.dyss.ad.RewardVideoManager;
import com.yc.dyss.net.RequestCallback;

/**
 * Task 9: once the server has taken the request a reward video plays; after it the list is
 * reloaded, where the row now waits to be claimed.
 */
class ZhuanVideoCallback extends RequestCallback {
    final LingQuanActivity activity;

    ZhuanVideoCallback(LingQuanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> jo) {
        RewardVideoManager.getInstance().showRewardVideo(activity.mActivity, 4, "", new RewardVideoManager.RewardListener() {
            @Override
            public void onComplete() {
                activity.refreshTaskList();
            }
        });
    }
}
