// Stand-in for Baidu Mobads ExpressInterstitialAd: loads at once; showing (from any thread) puts the
// plain ad box over the activity and reports exposure and close, each posted on the main looper.
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import standin.AdBox;

public class ExpressInterstitialAd {
    private final String adPlaceId;
    private ExpressInterstitialListener listener;
    private volatile boolean ready;

    public ExpressInterstitialAd(Context context, String adPlaceId) {
        this.adPlaceId = adPlaceId;
    }

    public void setLoadListener(ExpressInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (TextUtils.isEmpty(adPlaceId)) {
            AdBox.post(() -> listener.onNoAd(-1, "ad place id is empty"));
            return;
        }
        AdBox.chain(() -> {
            ready = true;
            listener.onADLoaded();
        }, listener::onAdCacheSuccess);
    }

    public boolean isReady() {
        return ready;
    }

    public void show(Activity activity) {
        if (!ready) return;
        ready = false;
        AdBox.fullScreen(activity, AdBox.BAIDU, "插屏", listener::onAdClick, listener::onADExposed, listener::onAdClose);
    }

    /** No bidding happens here, so there is no price level. */
    public String getECPMLevel() {
        return "";
    }
}
