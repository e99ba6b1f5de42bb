// Stand-in for GroMore GMInterstitialFullAd: loads at once; showing puts the plain ad box over the
// activity and reports show, video complete and close, each posted.
package com.bytedance.msdk.api.v2.ad.interstitialFull;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.GMBaseAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;

import standin.AdBox;

public class GMInterstitialFullAd extends GMBaseAd {
    private GMInterstitialFullAdListener listener;
    private boolean ready;

    public GMInterstitialFullAd(Activity activity, String adUnitId) {
        super(adUnitId);
    }

    public void loadAd(GMAdSlotInterstitialFull slot, GMInterstitialFullAdLoadCallback callback) {
        AdError error = loadError();
        if (error != null) {
            AdBox.post(() -> callback.onInterstitialFullLoadFail(error));
            return;
        }
        AdBox.chain(() -> {
            ready = true;
            callback.onInterstitialFullAdLoad();
        }, callback::onInterstitialFullCached);
    }

    public boolean isReady() {
        return ready;
    }

    public void setAdInterstitialFullListener(GMInterstitialFullAdListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        if (!ready || listener == null) return;
        ready = false;
        // Skip, video error and show failure never fire here, though GroMore can report them.
        AdBox.fullScreen(activity, AdBox.GROMORE, "插屏", listener::onInterstitialFullClick, () -> {
            shown = true;
            listener.onInterstitialFullShow();
        }, listener::onVideoComplete, listener::onInterstitialFullClosed);
    }
}
