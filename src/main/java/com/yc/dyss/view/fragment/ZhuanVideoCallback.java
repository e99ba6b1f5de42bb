package com.yc.dyss.view.fragment;

import android.util.ArrayMap;

import com.yc.dyss.ad.RewardVideoManager;
import com.yc.dyss.net.RequestCallback;

/**
 * Task 9: once the server has taken the request a reward video plays; after it the list is
 * reloaded, where the row now waits to be claimed.
 */
class ZhuanVideoCallback extends RequestCallback {
    final TaskFragment fragment;

    ZhuanVideoCallback(TaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> response) {
        RewardVideoManager.getInstance().showRewardVideo(fragment.activity, 4, "", new RewardVideoManager.RewardListener() {
            @Override
            public void onComplete() {
                fragment.loadTaskItems();
            }
        });
    }
}
