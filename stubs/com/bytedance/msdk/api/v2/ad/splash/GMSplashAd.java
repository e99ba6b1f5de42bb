// Stand-in for GroMore GMSplashAd: loads at once, draws the plain ad box into the container, then
// reports show and dismiss, each posted.
package com.bytedance.msdk.api.v2.ad.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.msdk.adapter.pangle.PangleNetworkRequestInfo;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.GMBaseAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;

import standin.AdBox;

public class GMSplashAd extends GMBaseAd {
    private GMSplashAdListener listener;
    private boolean ready;

    public GMSplashAd(Activity activity, String adUnitId) {
        super(adUnitId);
    }

    public void setAdSplashListener(GMSplashAdListener listener) {
        this.listener = listener;
    }

    /**
     * The fallback is ignored and no load timeout is reported here; GroMore uses the fallback
     * Pangle ids and reports timeouts.
     */
    public void loadAd(GMAdSlotSplash slot, PangleNetworkRequestInfo fallback, GMSplashAdLoadCallback callback) {
        AdBox.post(() -> {
            AdError error = loadError();
            ready = error == null;
            if (error != null) callback.onSplashAdLoadFail(error);
            else callback.onSplashAdLoadSuccess();
        });
    }

    public void showAd(ViewGroup container) {
        if (!ready || listener == null) return;
        ready = false;
        container.addView(AdBox.view(container.getContext(), AdBox.GROMORE, "开屏", listener::onAdClicked),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // a destroyed ad reports nothing more
        AdBox.chain(() -> {
            if (listener == null) return;
            shown = true;
            listener.onAdShow();
        }, () -> {
            if (listener != null) listener.onAdDismiss();
        });
    }

    public void destroy() {
        ready = false;
        listener = null;
    }
}
