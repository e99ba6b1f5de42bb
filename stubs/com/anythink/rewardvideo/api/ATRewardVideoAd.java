// Stand-in for AnyThink ATRewardVideoAd: loads at once; showing puts the plain ad box over the
// activity and reports play start, reward, play end and close, each posted.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;

import standin.AdBox;

public class ATRewardVideoAd {
    private final String placementId;
    private ATRewardVideoListener listener;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdBox.post(() -> {
            ready = true;
            if (listener != null) listener.onRewardedVideoAdLoaded();
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        if (!ready || listener == null) return;
        ready = false;
        ATAdInfo info = new ATAdInfo(placementId);
        ATRewardVideoListener l = listener;
        AdBox.fullScreen(activity, AdBox.ANYTHINK, "激励视频", () -> l.onRewardedVideoAdPlayClicked(info),
                () -> l.onRewardedVideoAdPlayStart(info), () -> l.onReward(info),
                () -> l.onRewardedVideoAdPlayEnd(info), () -> l.onRewardedVideoAdClosed(info));
    }
}
