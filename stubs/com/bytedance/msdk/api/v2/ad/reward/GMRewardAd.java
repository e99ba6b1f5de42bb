// Stand-in for GroMore GMRewardAd: loads at once; showing puts the plain ad box over the activity
// and reports show, reward verify, video complete and close, each posted.
package com.bytedance.msdk.api.v2.ad.reward;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.ad.GMBaseAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;

import standin.AdBox;

public class GMRewardAd extends GMBaseAd {
    private GMRewardedAdListener listener;
    private boolean ready;

    public GMRewardAd(Activity activity, String adUnitId) {
        super(adUnitId);
    }

    public void loadAd(GMAdSlotRewardVideo slot, GMRewardedAdLoadCallback callback) {
        AdBox.post(() -> {
            AdError error = loadError();
            ready = error == null;
            if (error != null) callback.onRewardVideoLoadFail(error);
            else callback.onRewardVideoAdLoad();
        });
    }

    public void setRewardAdListener(GMRewardedAdListener listener) {
        this.listener = listener;
    }

    public void showRewardAd(Activity activity) {
        if (!ready || listener == null) return;
        ready = false;
        // Reward verification always passes here; GroMore's RewardItem can report a failed
        // verification.
        AdBox.fullScreen(activity, AdBox.GROMORE, "激励视频", listener::onRewardClick, () -> {
            shown = true;
            listener.onRewardedAdShow();
        }, () -> listener.onRewardVerify(new RewardItem(true)), listener::onVideoComplete, listener::onRewardedAdClosed);
    }
}
