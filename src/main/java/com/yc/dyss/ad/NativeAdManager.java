/*
 * Shows one native ad inside a LinearLayout through either GroMore (GMUnifiedNativeAd) or AnyThink
 * (ATNative), and reports show and click events to the ad server. bindContainer stores the
 * container, waits via post, converts its width to dp and asks the server which unit to load.
 * NativeAdResponseHandler then writes adUnitId and trackingId into this object and calls
 * loadGroMoreAd or loadAnyThinkAd, or registers configCallback until the GroMore config is ready.
 * Each loader looks up its own view by id inside the container, tt_native_ad_view or
 * at_native_ad_view. destroy unregisters the callback and releases whichever ad objects were
 * created.
 */
package com.yc.dyss.ad;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.format.TTNativeAdView;
import com.bytedance.msdk.api.v2.GMDislikeCallback;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeExpressAdListener;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;
import com.yc.dyss.R;
import com.yc.dyss.config.AppConfig;
import com.yc.dyss.storage.LocalStore;
import com.yc.dyss.net.HttpRequest;
import com.yc.dyss.util.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAdManager {
    /**
     * Used for loading, HTTP reports and LocalStore, and cast to Activity when a GroMore ad offers
     * dislike, so a non-Activity context would fail at that cast.
     */
    private Context context;
    /**
     * Looked up inside the container on each AnyThink load; the close-button callback empties it.
     */
    private ATNativeAdView anyThinkAdView;
    private ATNative anyThinkNative;
    /**
     * Kept in a field so destroy can release the last GroMore loader.
     */
    private GMUnifiedNativeAd unifiedNativeAd;
    /**
     * Container width in dp, set in bindContainer and 0 before that; loadGroMoreAd passes it as
     * the image width with a height of 0.
     */
    private int adWidth = 0;
    /**
     * The AnyThink ad currently shown; a newer load destroys it before taking its place.
     */
    private NativeAd anyThinkAd;
    private LinearLayout container;
    /**
     * Written by NativeAdResponseHandler before either loader runs; both loaders read it at call
     * time.
     */
    String adUnitId = "";
    /**
     * The tid from the server's load response, echoed in every showed and clicked report; it stays
     * "0" if no successful response set it.
     */
    String trackingId = "0";
    /**
     * A single method-reference object, so the instance the handler registers is the same one
     * destroy unregisters.
     */
    GMSettingConfigCallback configCallback = this::loadGroMoreAd;

    public NativeAdManager(Context ctx) {
        context = ctx;
    }

    /**
     * Requests one ad of style type 1 and uses only the first ad returned; the ad view is added to
     * the layout in onRenderSuccess, not here.
     */
    final void loadGroMoreAd() {
        unifiedNativeAd = new GMUnifiedNativeAd(context, adUnitId);
        GMAdSlotNative genSlot = new GMAdSlotNative.Builder()
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setAdStyleType(1).setImageAdSize(adWidth, 0).setAdCount(1).build();
        unifiedNativeAd.loadAd(genSlot, new GMNativeAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull List<GMNativeAd> list) {
                // An empty result shows nothing and sends no report.
                if (list.size() == 0) return;
                final GMNativeAd nativeAd = list.get(0);
                if (nativeAd.hasDislike()) {
                    nativeAd.setDislikeCallback((Activity) context, new GMDislikeCallback() {
                        // Any dislike choice empties the GroMore view in the container; cancel,
                        // refuse and show do nothing.
                        @Override
                        public void onSelected(int position, String value) {
                            ((TTNativeAdView) container.findViewById(R.id.tt_native_ad_view)).removeAllViews();
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onRefuse() {
                        }

                        @Override
                        public void onShow() {
                        }
                    });
                }
                nativeAd.setNativeAdListener(new GMNativeExpressAdListener() {
                    @Override
                    public void onAdClick() {
                        // Both values default to empty strings when getShowEcpm is null, so the
                        // URL then ends in "ecpm=&tid=...&platformname=".
                        String preEcpm = "";
                        if (nativeAd.getShowEcpm() != null) {
                            preEcpm = nativeAd.getShowEcpm().getPreEcpm();
                        }
                        String platformname = "";
                        if (nativeAd.getShowEcpm() != null) {
                            platformname = nativeAd.getShowEcpm().getAdnName();
                        }
                        // The request has no response handler; the parameters match the load
                        // request in bindContainer, plus ecpm, tid and the network name.
                        new HttpRequest(context, null, "GET").request(
                                "https://api.adserver.example/api/v2/ads/action/clicked?class=10002&channel=" +
                                AppConfig.adChannel +
                                                "&type=22&ecpm=" + preEcpm + "&tid=" + trackingId + "&platformname=" + platformname, null);
                    }

                    @Override
                    public void onAdShow() {
                        String preEcpm = "";
                        if (nativeAd.getShowEcpm() != null) {
                            preEcpm = nativeAd.getShowEcpm().getPreEcpm();
                        }
                        String platformname = "";
                        if (nativeAd.getShowEcpm() != null) {
                            platformname = nativeAd.getShowEcpm().getAdnName();
                        }
                        // Same report as a click but sent to the showed path, before the local
                        // flag below is handled.
                        new HttpRequest(context, null, "GET").request(
                                "https://api.adserver.example/api/v2/ads/action/showed?class=10002&channel=" +
                                AppConfig.adChannel +
                                                "&type=22&ecpm=" + preEcpm + "&tid=" + trackingId + "&platformname=" + platformname, null);
                        // This one-shot flag is consumed on the first show and replaced by
                        // "name|ecpm|millis", both empty when getShowEcpm() is null.
                        try {
                            if (!AppUtils.isEmpty(LocalStore.getInstance(context).get("BaiduCustomerNativeBindding"))) {
                                LocalStore.getInstance(context).delete("BaiduCustomerNativeBindding");
                                LocalStore.getInstance(context).put("BaiduCustomerNative", platformname + "|" + preEcpm + "|" + System.currentTimeMillis());
                            }
                        } catch (Exception ex) {
                            // A storage error is only printed; the show report above has already
                            // been sent.
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onRenderSuccess(float width, float height) {
                        // Looked up on every render; if the container has no such view, or the ad
                        // has no express view, nothing is attached.
                        TTNativeAdView nativeAdView = (TTNativeAdView) container.findViewById(R.id.tt_native_ad_view);
                        if (nativeAdView != null) {
                            View view = nativeAd.getExpressView();
                            if (view != null) {
                                // Clearing first means a second render replaces the old view
                                // instead of stacking on it.
                                nativeAdView.removeAllViews();
                                nativeAdView.addView(view);
                            }
                        }
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                    }
                });
                // Rendering leads to onRenderSuccess, where the view is attached, or onRenderFail,
                // which does nothing.
                nativeAd.render();
            }
            @Override
            public void onAdLoadedFail(@NonNull AdError adError) {
            }
        });
    }

    /**
     * The container is stored even when ads are disabled or it is null, but the server request is
     * only queued when both checks pass.
     */
    public void bindContainer(LinearLayout ctn) {
        container = ctn;
        if (AppConfig.adEnabled && container != null) {
            // Runs later from the view's message queue, normally after layout, so getWidth gives
            // the measured width rather than 0.
            container.post(() -> {
                float density = context.getResources().getDisplayMetrics().density;
                // Keeps the division below finite if the density is 0 or negative.
                if (density <= 0) {
                    density = 1.0f;
                }
                // Converts pixels to dp, rounded to nearest: 1080 px at density 3.0 gives 360.0 +
                // 0.5, cast to 360; 1081 px gives 360.83, cast to 360.
                adWidth = (int) ((container.getWidth() / density) + 0.5f);
                // The handler gets this response and decides which SDK loads, and with which unit
                // id.
                new HttpRequest(context, new NativeAdResponseHandler(this), "GET").request("https://api.adserver.example/api/v2/ads/action/load?minor=2&class=10002&channel=" + AppConfig.adChannel + "&type=22", null);
            });
        }
    }

    /**
     * Reads container.getWidth(), so the container has to be bound before this runs.
     */
    public void loadAnyThinkAd() {
        anyThinkNative = new ATNative(context, adUnitId, new ATNativeNetworkListener(){

            @Override
            public void onNativeAdLoaded() {
                // Records the entry into the ad scenario, using an empty scenario id, before the
                // readiness check.
                ATNative.entryAdScenario(adUnitId, "");
                // If the ad is not ready nothing is shown, and nothing here tries again.
                if (!anyThinkNative.checkAdStatus().isReady()) {
                    return;
                }
                anyThinkAdView = (ATNativeAdView) container.findViewById(R.id.at_native_ad_view);
                NativeAd nativeAd = anyThinkNative.getNativeAd();
                if (nativeAd != null) {
                    // Destroying the previous ad before replacing it keeps only one AnyThink ad
                    // alive at a time.
                    if (anyThinkAd != null) {
                        anyThinkAd.destory();
                    }
                    anyThinkAd = nativeAd;
                    anyThinkAd.setNativeEventListener(new ATNativeEventListener() {
                        @Override
                        public void onAdImpressed(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                            // Reports the eCPM from ATAdInfo and sends its network placement id as
                            // platformname.
                            new HttpRequest(context, null, "GET").request(
                                    "https://api.adserver.example/api/v2/ads/action/showed?class=10002&channel=" +
                                            AppConfig.adChannel +
                                            "&type=22&ecpm=" + atAdInfo.getEcpm() + "&tid=" + trackingId + "&platformname=" + atAdInfo.getNetworkPlacementId(), null);
                        }
                        @Override
                        public void onAdVideoStart(ATNativeAdView atNativeAdView) {
                        }
                        @Override
                        public void onAdVideoEnd(ATNativeAdView atNativeAdView){
                        }
                        @Override
                        public void onAdVideoProgress(ATNativeAdView atNativeAdView, int progress) {
                        }
                        @Override
                        public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                            new HttpRequest(context, null, "GET").request(
                                    "https://api.adserver.example/api/v2/ads/action/clicked?class=10002&channel=" +
                                            AppConfig.adChannel +
                                            "&type=22&ecpm=" + entity.getEcpm() + "&tid=" + trackingId + "&platformname=" + entity.getNetworkPlacementId(), null);
                        }
                    });
                    // The close button empties the AnyThink view in the container.
                    anyThinkAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
                        @Override
                        public void onAdCloseButtonClick(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                            anyThinkAdView.removeAllViews();
                        }
                    });
                    // Express ads are first rendered into the view; prepare then runs for every ad
                    // type.
                    if (anyThinkAd.isNativeExpress()) {
                        anyThinkAd.renderAdContainer(anyThinkAdView, null);
                    }
                    anyThinkAd.prepare(anyThinkAdView, null);
                }
            }

            @Override
            public void onNativeAdLoadFail(com.anythink.core.api.AdError adError) {
            }
        });
        // Sizes are in pixels, with the height at three quarters of the width in integer math: a
        // 1080 px width gives 810.
        Map<String, Object> localExtra = new HashMap<>();
        localExtra.put("key_width", container.getWidth());
        localExtra.put("key_height", container.getWidth() * 3 / 4);
        anyThinkNative.setLocalExtra(localExtra);
        anyThinkNative.makeAdRequest();
    }

    /**
     * Each release is null-checked, so destroy can run before any ad has loaded.
     */
    public void destroy() {
        if (configCallback != null) {
            GMMediationAdSdk.unregisterConfigCallback(configCallback);
        }
        if (unifiedNativeAd != null) {
            unifiedNativeAd.destroy();
        }
        if (anyThinkAd != null) {
            anyThinkAd.destory();
        }
    }
}
