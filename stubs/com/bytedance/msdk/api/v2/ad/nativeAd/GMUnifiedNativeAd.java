// Stand-in for GroMore GMUnifiedNativeAd: loads the slot's number of native (express) ads at once.
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.content.Context;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.GMBaseAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;

import java.util.ArrayList;
import java.util.List;

import standin.AdBox;

public class GMUnifiedNativeAd extends GMBaseAd {
    private final Context context;
    private final List<GMNativeAd> ads = new ArrayList<>();

    public GMUnifiedNativeAd(Context context, String adUnitId) {
        super(adUnitId);
        this.context = context;
    }

    public void loadAd(GMAdSlotNative slot, GMNativeAdLoadCallback callback) {
        AdBox.post(() -> {
            AdError error = loadError();
            if (error != null) {
                callback.onAdLoadedFail(error);
                return;
            }
            List<GMNativeAd> list = new ArrayList<>();
            // Exactly slot.count ads come back here, none for zero or less; GroMore may return
            // fewer than asked.
            for (int i = 0; i < slot.count; i++) list.add(new GMNativeAd(context, adUnitId, slot.width));
            ads.addAll(list);
            callback.onAdLoaded(list);
        });
    }

    public void destroy() {
        for (GMNativeAd ad : ads) ad.destroy();
        ads.clear();
    }
}
