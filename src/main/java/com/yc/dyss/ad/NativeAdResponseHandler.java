/*
 * Handles the reply to the load request from bindContainer. On success it copies tid and aid into
 * the NativeAdManager and starts a loader; on failure it chooses by the server's code. Channel 2
 * uses GroMore and waits through registerConfigCallback if the config is not loaded yet; any other
 * channel uses AnyThink.
 */
package com.yc.dyss.ad;

import android.content.Context;
import android.util.ArrayMap;

import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.yc.dyss.config.AppConfig;
import com.yc.dyss.net.RequestCallback;
import com.yc.dyss.util.AppUtils;

/**
 * Routes the server's load response to one of the two ad SDKs, chosen by AppConfig.adChannel.
 */
class NativeAdResponseHandler extends RequestCallback {
    final NativeAdManager manager;
    NativeAdResponseHandler(final NativeAdManager manager) {
        this.manager = manager;
    }
    @Override
    public void onFailure(ArrayMap<String, Object> data, Context context) {
        // A reply with no code becomes -1 and takes the fallback branch; a non-numeric code makes
        // parseInt throw.
        int code = -1;
        if (data.containsKey("code")) {
            code = Integer.parseInt(String.valueOf(data.get("code")));
        }
        // 40303 loads nothing; 40304 goes to the base handler; any other code loads with a fixed
        // unit id on channel 2, or an empty one otherwise.
        if (code == 40303) {
            // 不加载广告
        } else if (code == 40304) {
            super.onFailure(data, context);
        } else {
            if (AppConfig.adChannel == 2) {
                manager.adUnitId = "102381255";
                if (GMMediationAdSdk.configLoadSuccess()) {
                    manager.loadGroMoreAd();
                } else {
                    GMMediationAdSdk.registerConfigCallback(manager.configCallback);
                }
            } else {
                manager.adUnitId = "";
                manager.loadAnyThinkAd();
            }
        }
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> result) {
        // A reply without a non-empty aid loads nothing, and a missing tid becomes the string
        // "null".
        if (result.containsKey("aid") && !AppUtils.isEmpty(String.valueOf(result.get("aid")))) {
            manager.trackingId = String.valueOf(result.get("tid"));
            manager.adUnitId = String.valueOf(result.get("aid"));
            if (AppConfig.adChannel == 2) {
                if (GMMediationAdSdk.configLoadSuccess()) {
                    manager.loadGroMoreAd();
                } else {
                    GMMediationAdSdk.registerConfigCallback(manager.configCallback);
                }
            } else {
                manager.loadAnyThinkAd();
            }
        }
    }
}
