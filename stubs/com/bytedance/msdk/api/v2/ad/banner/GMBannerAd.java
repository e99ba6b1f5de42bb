// Stand-in for GroMore GMBannerAd: loads at once; its banner view is the plain ad box, which reports
// its show when it reaches the window.
package com.bytedance.msdk.api.v2.ad.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.GMBaseAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;

import standin.AdBox;

public class GMBannerAd extends GMBaseAd {
    private final Activity activity;
    private GMBannerAdListener listener;
    private GMAdSlotBanner slot;
    private View view;
    private boolean ready;

    public GMBannerAd(Activity activity, String adUnitId) {
        super(adUnitId);
        this.activity = activity;
    }

    public void setAdBannerListener(GMBannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(GMAdSlotBanner slot, GMBannerAdLoadCallback callback) {
        this.slot = slot;
        // No request is made here, so any non-empty unit id loads, whereas GroMore can fail for
        // lack of fill or network.
        AdBox.post(() -> {
            AdError error = loadError();
            ready = error == null;
            if (error != null) callback.onAdFailedToLoad(error);
            else callback.onAdLoaded();
        });
    }

    public boolean isReady() {
        return ready;
    }

    public View getBannerView() {
        if (!ready) return null;
        if (view == null) {
            view = AdBox.view(activity, AdBox.GROMORE, "横幅", () -> {
                if (listener != null) listener.onAdClicked();
            });
            float dp = activity.getResources().getDisplayMetrics().density;
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    slot.height > 0 ? (int) (slot.height * dp) : ViewGroup.LayoutParams.WRAP_CONTENT));
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (shown) return;
                    AdBox.post(() -> {
                        shown = true;
                        if (listener != null) listener.onAdShow();
                    });
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
        return view;
    }

    public void destroy() {
        ready = false;
        listener = null;
        view = null;
    }
}
