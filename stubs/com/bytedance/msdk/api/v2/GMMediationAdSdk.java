// Stand-in for GroMore GMMediationAdSdk: initialisation and the mediation config. The config "loads"
// one main-looper turn after initialize, then tells the registered callbacks.
package com.bytedance.msdk.api.v2;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import standin.AdBox;

public class GMMediationAdSdk {
    private static GMAdConfig config;
    private static boolean configLoaded;
    private static final List<GMSettingConfigCallback> callbacks = new ArrayList<>();

    public static void initialize(Context context, GMAdConfig adConfig) {
        config = adConfig;
        AdBox.post(() -> {
            configLoaded = true;
            for (GMSettingConfigCallback cb : new ArrayList<>(callbacks)) cb.configLoad();
        });
    }

    public static boolean configLoadSuccess() {
        return configLoaded && config != null;
    }

    public static void registerConfigCallback(GMSettingConfigCallback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public static void unregisterConfigCallback(GMSettingConfigCallback callback) {
        callbacks.remove(callback);
    }

    /** Nothing to warm up: every stand-in ad loads at once. */
    public static void preload(Activity activity, List<GMPreloadRequestInfo> requests, int parallel, int interval) {
    }
}
