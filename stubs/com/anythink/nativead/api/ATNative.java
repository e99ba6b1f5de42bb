// Stand-in for AnyThink ATNative: makeAdRequest loads one native ad at once, sized by the local
// extras "key_width"/"key_height" (px).
package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.core.api.ATAdStatusInfo;

import java.util.Map;

import standin.AdBox;

public class ATNative {
    private final Context context;
    private final String placementId;
    private final ATNativeNetworkListener listener;
    private Map<String, Object> extra;
    private NativeAd ad;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    /** Scenario statistics only; the stand-in keeps none. */
    public static void entryAdScenario(String placementId, String scenarioId) {
    }

    public void setLocalExtra(Map<String, Object> extra) {
        this.extra = extra;
    }

    public void makeAdRequest() {
        AdBox.post(() -> {
            ad = new NativeAd(context, placementId, size("key_width"), size("key_height"));
            listener.onNativeAdLoaded();
        });
    }

    private int size(String key) {
        Object v = extra == null ? null : extra.get(key);
        return v instanceof Integer ? (Integer) v : 0;
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(ad != null);
    }

    /** The loaded ad, handed out once. */
    public NativeAd getNativeAd() {
        NativeAd a = ad;
        ad = null;
        return a;
    }
}
