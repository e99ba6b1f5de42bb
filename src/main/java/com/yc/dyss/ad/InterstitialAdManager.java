/*
 * Shows one interstitial ad per request. It first asks a backend load endpoint for a unit id,
 * trace id and channel, then routes to one of three SDK paths: Baidu ExpressInterstitialAd,
 * GMInterstitialFullAd through GMMediationAdSdk, or ATInterstitial. A single shared instance keeps
 * the context, type and AdCallback from the latest loadAd call, and the SDK listeners report
 * through these fields. Shows and clicks go back to the backend with trace id, channel, type, eCPM
 * and network name. preloadAds readies an AT ad ahead of time, and destroy unregisters the GM
 * config callback and stops the Baidu polling timer.
 */
package com.yc.dyss.ad;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.ArrayMap;

import com.anythink.core.api.ATAdInfo;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.ExpressInterstitialListener;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;
import com.yc.dyss.config.AppConfig;
import com.yc.dyss.net.HttpRequest;
import com.yc.dyss.net.RequestCallback;
import com.yc.dyss.storage.LocalStore;
import com.yc.dyss.update.UpdateChecker;
import com.yc.dyss.util.AppUtils;
import com.yc.dyss.view.custom.CustomApplication;

import java.util.Timer;
import java.util.TimerTask;

/**
 * getInstance hands out one shared object, so its per-instance fields act as global state that
 * each loadAd call overwrites.
 */
public class InterstitialAdManager {

    /**
     * volatile is needed for the double-checked locking in getInstance, so that a thread skipping
     * the lock never sees a partly constructed instance.
     */
    private static volatile InterstitialAdManager instance;
    private Context context;
    //广告ID
    private String adUnitId = "";
    //广告应用类型
    private int adType = 0;
    //请求追踪ID
    private String traceId = "0";
    //配置回调
    private GMSettingConfigCallback configCallback = this::loadGmFullAd;
    //全屏视频广告
    private static GMInterstitialFullAd cachedGmFullAd;//广告对象
    /**
     * loadGmFullAd reuses cachedGmFullAd only while this flag is true and the ad reports ready.
     * Every loadGmFullAd call clears the flag before showing or loading, so one cached ad is not
     * shown twice.
     */
    private static boolean fullAdReady = false;
    //轮询
    private Timer timer;//定时器
    //百度插屏广告
    private ExpressInterstitialAd expressAd;
    //插屏广告
    private ATInterstitial atInterstitial;
    /**
     * While true, onInterstitialAdLoaded skips the load callback, so background loads (preload,
     * reload after close) keep the ad instead of showing it. showAtInterstitial clears it before
     * its own load so that load does show.
     */
    private boolean atLoading = false;
    /**
     * Time spent polling a loaded Baidu ad, in 500 ms steps. Ticks at 0, 500 … 2500 check
     * readiness, and the tick that finds 3000 cancels the timer, so readiness is checked at most
     * six times.
     */
    private long elapsedMillis = 0;
    //事件回调
    private AdCallback callback;

    /**
     * A concrete class with empty bodies, so callers override only the events they need.
     * showAtInterstitial's inner loader overrides only onLoaded.
     */
    public static class AdCallback {
        //加载成功
        public void onLoaded() {
        }

        //广告关闭
        public void onClosed() {
        }

        //加载或展示失败
        public void onFailed() {
        }

        //广告展示
        public void onShown() {
        }

    }

    /**
     * 获取实例
     */
    public static InterstitialAdManager getInstance() {
        // The first check skips locking once the instance exists.
        if (instance == null) {
            synchronized (InterstitialAdManager.class) {
                // The second check, inside the lock, stops two threads that both passed the first
                // check from each creating an instance.
                if (instance == null) {
                    instance = new InterstitialAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * 销毁
     */
    public void destroy() {
        if (configCallback != null) {
            // Unregistering keeps a pending GM config notification from running loadGmFullAd after
            // destroy.
            GMMediationAdSdk.unregisterConfigCallback(configCallback);
        }
        if (timer != null) {
            // Stops Baidu readiness polling. Nulling the field lets the timer task's own null
            // checks see it is gone.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 请求广告
     */
    public void loadAd(Context context, int type, AdCallback callback) {
        // Overwriting these fields means listeners from any earlier, still-running load now report
        // to this callback and show on this context.
        this.context = context;
        this.adType = type;
        this.callback = callback;

        HttpRequest request = new HttpRequest(this.context, new RequestCallback() {
            @Override
            public void onFailure(ArrayMap<String, Object> params, Context context) {
                // When "code" is absent it stays -1 and falls into the default branch. A
                // non-numeric value makes parseInt throw NumberFormatException.
                int code = -1;
                if (params.containsKey("code")) {
                    code = Integer.parseInt(String.valueOf(params.get("code")));
                }
                switch (code) {
                    // 40303 ends the request silently: no ad and no callback.
                    case 40303:
                        break;
                    case 40304:
                        // 40304 runs the base RequestCallback failure handling and then reports
                        // onFailed.
                        super.onFailure(params, context);
                        if (callback != null) callback.onFailed();
                        break;
                    // Any other failure, such as -1 when no code came back, still tries to show an
                    // ad: GM with a fixed unit id when adChannel is 2, otherwise AT with an empty
                    // unit id.
                    default:
                        if (AppConfig.adChannel == 2) {
                            adUnitId = "GM_INTERSTITIAL_AD_UNIT_ID";
                            if (GMMediationAdSdk.configLoadSuccess()) {
                                loadGmFullAd();
                            } else {//监听config加载
                                // GM config is not loaded yet, so loading is deferred.
                                // configCallback calls loadGmFullAd once the SDK reports its
                                // config.
                                GMMediationAdSdk.registerConfigCallback(configCallback);
                            }
                        } else {
                            adUnitId = "";
                            showAtInterstitial();
                        }
                        break;
                }
            }

            @Override
            public void onSuccess(ArrayMap<String, Object> params) {
                // A missing or empty ad id ends the request with onFailed before any SDK is
                // touched.
                if (!params.containsKey("aid") || AppUtils.isEmpty(String.valueOf(params.get("aid")))) {
                    if (callback != null) callback.onFailed();
                    return;
                }
                // Kept for the later show and click reports. A missing "tid" becomes the text
                // "null" through String.valueOf.
                traceId = String.valueOf(params.get("tid"));
                adUnitId = String.valueOf(params.get("aid"));

                // The server's channel becomes AppConfig.adChannel: 3 selects Baidu; otherwise
                // AppConfig.adChannel 2 picks the GM path and everything else the AT path.
                if (params.containsKey("channel")) {
                    int channel = Integer.parseInt(String.valueOf(params.get("channel")));
                    // Stored globally, so later loads, the fallback branch and preloadAds follow
                    // the same path.
                    AppConfig.adChannel = channel;
                    if (channel == 3) {
                        loadBaiduExpressAd();
                        return;
                    }
                }
                if (AppConfig.adChannel == 2) {
                    if (GMMediationAdSdk.configLoadSuccess()) {
                        loadGmFullAd();
                    } else {//监听config加载成功
                        GMMediationAdSdk.registerConfigCallback(configCallback);
                    }
                } else {
                    showAtInterstitial();
                }
            }
        }, "GET");
        // The request sends only the type. The SDK path and unit id come from the response.
        String reportData = "https://api.example/api/v2/ads/action/load?minor=2&class=10001&channel=0&type=" + type;
        request.request(reportData, null);
    }


    /**
     * 展示插屏广告
     */
    private void showAtInterstitial() {
        // The scenario entry is recorded whether or not an ad is ready, and again right before
        // each show.
        ATInterstitial.entryAdScenario(adUnitId, "");
        // An ad left ready by preloadAds or by the reload after a close is shown at once, with no
        // network wait.
        if (atInterstitial != null && atInterstitial.isAdReady()) {
            ATInterstitial.entryAdScenario(adUnitId, "");
            atInterstitial.show((Activity) context);
        } else {
            // Cleared so that the new load's onInterstitialAdLoaded reaches the inner callback and
            // shows the ad.
            atLoading = false;
            loadAtInterstitial(new AdCallback() {
                @Override
                public void onLoaded() {
                    ATInterstitial.entryAdScenario(adUnitId, "");
                    // atInterstitial is the field just assigned by loadAtInterstitial. The cast
                    // requires the context from loadAd to be an Activity.
                    atInterstitial.show((Activity) context);
                }
            });
        }
    }

    /**
     * 加载百度插屏
     */
    private void loadBaiduExpressAd() {
        // Resets the counter and cancels any timer left from a previous Baidu load, so two pollers
        // never share elapsedMillis.
        elapsedMillis = 0;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        expressAd = new ExpressInterstitialAd(context, adUnitId);
        expressAd.setLoadListener(new ExpressInterstitialListener() {
            @Override
            public void onNoAd(int code, String message) {
                if (callback != null) callback.onFailed();
            }

            @Override
            public void onADLoaded() {
                // 广告加载成功
                timer = new Timer();
                // Polling starts at once and repeats every 500 ms on the Timer's own thread. It
                // ends on the first successful show or after 3000 ms.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (elapsedMillis >= 3000) {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                        } else {
                            // A ready ad is shown once, then the timer is cancelled so it is not
                            // shown again on the next tick.
                            if (expressAd != null && expressAd.isReady()) {//判断广告是否存在,广告不存在时必须不调用展示接口
                                expressAd.show((Activity) context);
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                            }
                            elapsedMillis += 500;
                        }
                    }
                }, 0, 500);
            }

            @Override
            public void onAdFailed(int code, String message) {
                // 广告加载失败，code错误码，message错误信息
                if (callback != null) callback.onFailed();
            }

            @Override
            public void onAdClick() {
                // 广告点击

                String ecpm = "";
                // A null eCPM level is sent as an empty ecpm parameter.
                if (expressAd.getECPMLevel() != null) {
                    ecpm = expressAd.getECPMLevel();
                }
                HttpRequest request = new HttpRequest(context, null, "GET");
                // The Baidu path has no network name, so platformname is sent empty.
                String reportData = "https://api.example/api/v2/ads/action/clicked?class=10001&channel=" + AppConfig.adChannel + "&type=" + adType + "&ecpm=" + ecpm + "&tid=" + traceId + "&platformname=";
                request.request(reportData, null);
            }

            @Override
            public void onADExposed() {
                // 广告展示
                if (callback != null) callback.onShown();
                String ecpm = "";
                if (expressAd.getECPMLevel() != null) {
                    ecpm = expressAd.getECPMLevel();
                }
                HttpRequest request = new HttpRequest(context, null, "GET");
                String reportData = "https://api.example/api/v2/ads/action/showed?class=10001&channel=" + AppConfig.adChannel + "&type=" + adType + "&ecpm=" + ecpm + "&tid=" + traceId + "&platformname=";
                request.request(reportData, null);
            }

            @Override
            public void onAdCacheFailed() {
                // 缓存失败
            }

            @Override
            public void onAdClose() {
                // 广告关闭
                if (callback != null) callback.onClosed();
            }

            @Override
            public void onAdCacheSuccess() {
                // 缓存成功
            }

            @Override
            public void onADExposureFailed() {
                // 广告展示失败
                if (callback != null) callback.onFailed();
            }

            @Override
            public void onVideoDownloadSuccess() {
                // 视频下载成功

            }

            @Override
            public void onVideoDownloadFailed() {
                // 视频下载失败
            }

            @Override
            public void onLpClosed() {
                // 详情页关闭
            }
        });
        // load is called only after setLoadListener, so that onADLoaded and the other events reach
        // the listener.
        expressAd.load();
    }


    /**
     * 加载全屏视频广告
     */
    private void loadGmFullAd() {
        // The cached path shows immediately and skips building a new ad and slot.
        if (fullAdReady && cachedGmFullAd != null && cachedGmFullAd.isReady()) {
            //广告展示检验
            fullAdReady = false;
            showGmFullAd(cachedGmFullAd);
            return;
        }
        fullAdReady = false;
        // Requires the context from loadAd to be an Activity.
        GMInterstitialFullAd fullAd = new GMInterstitialFullAd((Activity) context, adUnitId);
        // Slot settings: Baidu and GDT options from GMAdOptionUtil defaults, 600x600 images, half
        // volume, the device id as user id, and orientation 2.
        GMAdSlotInterstitialFull adSlot = new GMAdSlotInterstitialFull.Builder()
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setImageAdSize(600, 600)
                .setVolume(0.5f)
                .setUserID(AppConfig.deviceId)
                .setOrientation(2)
                .build();
        fullAd.loadAd(adSlot, new GMInterstitialFullAdLoadCallback() {
            @Override
            public void onInterstitialFullLoadFail(AdError adError) {
                if (callback != null) callback.onFailed();
            }

            @Override
            public void onInterstitialFullAdLoad() {
                // A freshly loaded ad is shown right away and not stored in cachedGmFullAd.
                showGmFullAd(fullAd);
            }

            @Override
            public void onInterstitialFullCached() {
            }

        });

    }

    /**
     * 显示全屏视频广告
     */
    private void showGmFullAd(GMInterstitialFullAd gmFullAd) {
        // The ready check comes first. An ad that is null or not ready reports onFailed instead of
        // showing.
        if (gmFullAd != null && gmFullAd.isReady()) {
            gmFullAd.setAdInterstitialFullListener(new GMInterstitialFullAdListener() {
                @Override
                public void onInterstitialFullShow() {
                    if (callback != null) callback.onShown();
                    // When getShowEcpm() is null, both pre-eCPM and network name are sent as empty
                    // strings.
                    String preEcpm = "";
                    if (gmFullAd.getShowEcpm() != null) {
                        preEcpm = gmFullAd.getShowEcpm().getPreEcpm();
                    }
                    String platform = "";
                    if (gmFullAd.getShowEcpm() != null) {
                        platform = gmFullAd.getShowEcpm().getAdnName();
                    }
                    HttpRequest request = new HttpRequest(context, null, "GET");
                    String reportData = "https://api.example/api/v2/ads/action/showed?class=10001&channel=" + AppConfig.adChannel + "&type=" + adType + "&ecpm=" + preEcpm + "&tid=" + traceId + "&platformname=" + platform;
                    request.request(reportData, null);

                    // Storage errors are only printed, so the show report above is never undone by
                    // them.
                    try {
                        // On the first show after the binding marker is set, the marker is
                        // replaced by a record of network name, pre-eCPM and current epoch millis
                        // joined by "|", both empty when getShowEcpm() is null.
                        String data = LocalStore.getInstance(context).get("BaiduCustomerInterstitialBindding");
                        if (!AppUtils.isEmpty(data)) {
                            LocalStore.getInstance(context).delete("BaiduCustomerInterstitialBindding");
                            LocalStore.getInstance(context).put("BaiduCustomerInterstitial", platform + "|" + preEcpm + "|" + System.currentTimeMillis());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onInterstitialFullClick() {
                    String preEcpm = "";
                    if (gmFullAd.getShowEcpm() != null) {
                        preEcpm = gmFullAd.getShowEcpm().getPreEcpm();
                    }
                    String platform = "";
                    if (gmFullAd.getShowEcpm() != null) {
                        platform = gmFullAd.getShowEcpm().getAdnName();
                    }
                    HttpRequest request = new HttpRequest(context, null, "GET");
                    String reportData = "https://api.example/api/v2/ads/action/clicked?class=10001&channel=" + AppConfig.adChannel + "&type=" + adType + "&ecpm=" + preEcpm + "&tid=" + traceId + "&platformname=" + platform;
                    request.request(reportData, null);
                }

                @Override
                public void onInterstitialFullClosed() {
                    // Closing only notifies the caller. Unlike the AT path, nothing is reloaded
                    // here.
                    if (callback != null) callback.onClosed();
                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onInterstitialFullShowFail(@NonNull AdError adError) {
                    // Show failure and video error both map to onFailed.
                    if (callback != null) callback.onFailed();
                }

                @Override
                public void onRewardVerify(@NonNull RewardItem rewardItem) {

                }

                @Override
                public void onSkippedVideo() {

                }

                @Override
                public void onVideoError() {
                    if (callback != null) callback.onFailed();
                }

                @Override
                public void onVideoComplete() {

                }
            });
            // The listener is set before showAd, so the show event is not missed.
            gmFullAd.showAd((Activity) context);
        } else {
            if (callback != null) callback.onFailed();
        }

    }

    /**
     * 加载插屏广告
     */
    public void loadAtInterstitial(AdCallback callback) {
        // Built with the application context rather than the activity, so loading does not hold
        // the activity. Showing still needs an Activity.
        atInterstitial = new ATInterstitial(CustomApplication.getInstance(), adUnitId);
        atInterstitial.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                //广告被加载
                if (!atLoading) {
                    // Uses the callback passed in, not the shared field. preloadAds passes null,
                    // so its load completes silently.
                    if (callback != null) callback.onLoaded();
                }
            }

            @Override
            public void onInterstitialAdLoadFail(com.anythink.core.api.AdError adError) {
                //广告加载出现错误。
                if (InterstitialAdManager.this.callback != null) InterstitialAdManager.this.callback.onFailed();
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo adInfo) {
                //用户点击广告。
                HttpRequest request = new HttpRequest(context, null, "GET");
                // platformname carries the network placement id on the AT path.
                String reportData = "https://api.example/api/v2/ads/action/clicked?class=10001&channel=" + AppConfig.adChannel + "&type=" + adType + "&ecpm=" + adInfo.getEcpm() + "&tid=" + traceId + "&platformname=" + adInfo.getNetworkPlacementId();
                request.request(reportData, null);
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo adInfo) {
                //广告显示。
                HttpRequest request = new HttpRequest(context, null, "GET");
                String reportData = "https://api.example/api/v2/ads/action/showed?class=10001&channel=" + AppConfig.adChannel + "&type=" + adType + "&ecpm=" + adInfo.getEcpm() + "&tid=" + traceId + "&platformname=" + adInfo.getNetworkPlacementId();
                request.request(reportData, null);
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo adInfo) {
                //广告被关闭。
                if (InterstitialAdManager.this.callback != null) InterstitialAdManager.this.callback.onClosed();
                // After a close, a new ad is loaded in the background. atLoading is set to true so
                // the reload stays quiet, and the next showAtInterstitial finds it ready.
                if (atInterstitial != null && !atInterstitial.isAdReady()) {
                    atLoading = true;
                    atInterstitial.load();
                }
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo adInfo) {
                //视频插屏广告播放开始。
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo adInfo) {
                //视频插屏广告播放结束。
            }

            @Override
            public void onInterstitialAdVideoError(com.anythink.core.api.AdError adError) {
                //视频插屏广告播放失败。
                if (InterstitialAdManager.this.callback != null) InterstitialAdManager.this.callback.onFailed();
            }
        });
        // load runs after setAdListener, so the loaded and failed events are delivered.
        atInterstitial.load();
    }

    /**
     * 预加载广告
     */
    public void preloadAds() {
        // Skips preloading on the GM channel, while a config load is already flagged, or when no
        // app key is set.
        if (AppConfig.adChannel == 2 || AppConfig.configLoading || AppUtils.isEmpty(AppConfig.appKey)) return;
        // Flags a config load in progress, so repeat calls return at the guard above.
        AppConfig.configLoading = true;
        // An empty unit id and atLoading=true make the preloaded ad wait for showAtInterstitial
        // instead of showing on load.
        adUnitId = "";
        atLoading = true;
        if (AppConfig.adConfig != null) {
            loadAtInterstitial(null);
        } else {
            // With no ad config yet, UpdateChecker runs first, and the AT load starts only from
            // its success callback.
            UpdateChecker appUpdate = new UpdateChecker(CustomApplication.getInstance(), new RequestCallback() {
                @Override
                public void onSuccess(ArrayMap<String, Object> params) {
                    loadAtInterstitial(null);
                }
            });
            appUpdate.update();
        }
    }

}
