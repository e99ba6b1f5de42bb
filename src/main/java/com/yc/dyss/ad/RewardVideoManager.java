/*
 * Gets a reward-video slot (aid, tid, optional channel) from the ad server, plays it through one
 * of two ad SDKs, reports shows and clicks back to the server, and ends each played ad with a call
 * to the caller's RewardListener. Control runs showRewardVideo → HttpRequest callback on the main
 * thread → play, which routes by AppConfig.adChannel → playGroMore or playAnyThink → SDK listener
 * → report and RewardListener. AppConfig.adChannel is shared state: a server response can
 * overwrite it, and routing, reports and the next load request then follow the new value. The
 * Context passed in must be an Activity, because it is cast to one before playing.
 */
package com.yc.dyss.ad;

import android.app.Activity;
import android.content.Context;
import android.util.ArrayMap;

import com.anythink.core.api.ATAdInfo;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import com.yc.dyss.config.AppConfig;
import com.yc.dyss.net.HttpRequest;
import com.yc.dyss.net.RequestCallback;
import com.yc.dyss.util.AppUtils;

/**
 * 激励视频：向广告服务器要广告位（aid/tid/channel），channel 2 走 GroMore，其余走 AnyThink，
 * 上报展示和点击，并回调调用方。
 */
public class RewardVideoManager {
    /**
     * volatile is what makes the double-checked locking in getInstance work: without it, another
     * thread could see a reference to a half-built object.
     */
    private static volatile RewardVideoManager instance;
    // the reward unit AdSdkHelper preloads; the GM fallback when the server gives none
    static final String GM_REWARD_AD_UNIT_ID = "102381080";

    /**
     * A class with empty methods rather than an interface, so callers override only the events
     * they need.
     */
    public static class RewardListener {
        //每次点击广告
        public void onClick() {
        }

        //看完并获得奖励后关闭
        public void onComplete() {
        }

        //加载失败或未获得奖励
        public void onFail() {
        }
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static RewardVideoManager getInstance() {
        if (instance == null) {
            synchronized (RewardVideoManager.class) {
                if (instance == null) {
                    instance = new RewardVideoManager();
                }
            }
        }
        return instance;
    }

    /** extra: the caller's scenario id ("" everywhere), not used. */
    public void showRewardVideo(Context ctx, int type, String extra, RewardListener listener) {
        showRewardVideo(ctx, type, extra, listener, false);
    }

    /** download: asks the ad server for a download-type ad. */
    public void showRewardVideo(Context ctx, int type, String extra, RewardListener listener, boolean download) {
        // A null listener becomes a do-nothing one, so no later callback needs a null check.
        final RewardListener l = listener != null ? listener : new RewardListener();
        // HttpRequest posts these callbacks to the main looper, so play and the SDK calls start on
        // the UI thread.
        new HttpRequest(ctx, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> params) {
                // Without a usable aid, the call ends with onFail and no SDK is touched; no
                // fallback is tried.
                if (!params.containsKey("aid") || AppUtils.isEmpty(String.valueOf(params.get("aid")))) {
                    l.onFail();
                    return;
                }
                // Written before play so that play, report and the next load request all use the
                // channel the server chose.
                if (params.containsKey("channel")) {
                    AppConfig.adChannel = Integer.parseInt(String.valueOf(params.get("channel")));
                }
                // Throws ClassCastException if ctx is not an Activity.
                play((Activity) ctx, type, String.valueOf(params.get("aid")), String.valueOf(params.get("tid")), l);
            }

            @Override
            public void onFailure(ArrayMap<String, Object> params, Context context) {
                // An error body without a code counts as -1, which takes the fallback branch
                // below.
                int code = params.containsKey("code") ? Integer.parseInt(String.valueOf(params.get("code"))) : -1;
                // 40303: no ad for now; 40304: the server's message is shown; anything else falls
                // back to this class's own unit, as InterstitialAdManager does.
                if (code == 40303 || code == 40304) {
                    // Only 40304 calls the base onFailure, which toasts the server's message;
                    // 40303 fails silently.
                    if (code == 40304) super.onFailure(params, context);
                    l.onFail();
                } else {
                    // The fallback sends trace id "0", so the show and click reports of a fallback
                    // ad carry tid=0.
                    play((Activity) ctx, type, AppConfig.adChannel == 2 ? GM_REWARD_AD_UNIT_ID : "", "0", l);
                }
            }

            @Override
            public void onError() {
                // onError means no JSON object came back at all (network failure, timeout,
                // unparsable body); unlike onFailure, it has no fallback.
                l.onFail();
            }
        }, "GET").request("https://api.example/api/v2/ads/action/load?minor=2&class=10004&channel=" + AppConfig.adChannel
                + "&type=" + type + (download ? "&download=1" : ""), null);
    }

    private void play(Activity activity, int type, String adUnitId, String traceId, RewardListener l) {
        // Every channel other than 2 takes the AnyThink path, including the default 0.
        if (AppConfig.adChannel != 2) {
            playAnyThink(activity, type, adUnitId, traceId, l);
        } else if (GMMediationAdSdk.configLoadSuccess()) {
            playGroMore(activity, type, adUnitId, traceId, l);
        } else {//等config加载成功
            GMMediationAdSdk.registerConfigCallback(new GMSettingConfigCallback() {
                @Override
                public void configLoad() {
                    // Unregistering first makes each registered callback fire its playback once;
                    // every waiting play call registers its own callback.
                    GMMediationAdSdk.unregisterConfigCallback(this);
                    playGroMore(activity, type, adUnitId, traceId, l);
                }
            });
        }
    }

    private void playGroMore(Activity activity, int type, String adUnitId, String traceId, RewardListener l) {
        // A new ad object per call; nothing is cached or preloaded here.
        GMRewardAd ad = new GMRewardAd(activity, adUnitId);
        GMAdSlotRewardVideo slot = new GMAdSlotRewardVideo.Builder()
                .setMuted(true)
                .setVolume(0.0f)
                .setRewardName("金币")
                .setUserID(AppConfig.deviceId)
                .setOrientation(1)
                .build();
        ad.loadAd(slot, new GMRewardedAdLoadCallback() {
            @Override
            public void onRewardVideoAdLoad() {
                // The listener is attached after the load and before showRewardAd, so the show and
                // close events of this ad reach it.
                ad.setRewardAdListener(new GMRewardedAdListener() {
                    // Holds the last verify result; the close handler reads it to choose
                    // onComplete or onFail.
                    boolean verified;

                    @Override
                    public void onRewardedAdShow() {
                        // getShowEcpm is passed on as a plain Object; if it is null, report sends
                        // empty ecpm and platform.
                        report(activity, "showed", type, traceId, ad.getShowEcpm());
                    }

                    @Override
                    public void onRewardClick() {
                        report(activity, "clicked", type, traceId, ad.getShowEcpm());
                        l.onClick();
                    }

                    @Override
                    public void onRewardVerify(RewardItem rewardItem) {
                        // Assigned rather than OR-ed, so a later verify with false clears an
                        // earlier true.
                        verified = rewardItem.rewardVerify();
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onRewardedAdClosed() {
                        // Closing without a verified reward counts as a failure, so each shown ad
                        // ends in either onComplete or onFail.
                        if (verified) l.onComplete();
                        else l.onFail();
                    }
                });
                ad.showRewardAd(activity);
            }

            @Override
            public void onRewardVideoLoadFail(AdError adError) {
                // A failed load is not retried.
                l.onFail();
            }
        });
    }

    private void playAnyThink(Activity activity, int type, String adUnitId, String traceId, RewardListener l) {
        ATRewardVideoAd ad = new ATRewardVideoAd(activity, adUnitId);
        ad.setAdListener(new ATRewardVideoListener() {
            // Set only by onReward and never reset, since each call builds its own listener.
            boolean rewarded;

            @Override
            public void onRewardedVideoAdLoaded() {
                // Shown as soon as it has loaded, with no readiness check.
                ad.show(activity);
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo adInfo) {
                report(activity, "showed", type, traceId, adInfo);
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo adInfo) {
                report(activity, "clicked", type, traceId, adInfo);
                l.onClick();
            }

            @Override
            public void onReward(ATAdInfo adInfo) {
                rewarded = true;
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo adInfo) {
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo adInfo) {
                if (rewarded) l.onComplete();
                else l.onFail();
            }
        });
        // load comes after setAdListener so that the load callback, which triggers show, reaches
        // the listener.
        ad.load();
    }

    /**
     * Sends one show or click report without waiting for an answer. ecpm and platform come from
     * whichever SDK info type is passed; null or another type leaves both empty. The action
     * becomes the last path segment of the report URL.
     */
    private void report(Context ctx, String action, int type, String traceId, Object info) {
        String ecpm = "", platform = "";
        if (info instanceof GMAdEcpmInfo) {
            ecpm = ((GMAdEcpmInfo) info).getPreEcpm();
            platform = ((GMAdEcpmInfo) info).getAdnName();
        } else if (info instanceof ATAdInfo) {
            ecpm = String.valueOf(((ATAdInfo) info).getEcpm());
            platform = ((ATAdInfo) info).getNetworkPlacementId();
        }
        // The null callback makes HttpRequest drop the response without posting anything back.
        new HttpRequest(ctx, null, "GET").request("https://api.example/api/v2/ads/action/" + action + "?class=10004&channel="
                + AppConfig.adChannel + "&type=" + type + "&ecpm=" + ecpm + "&tid=" + traceId + "&platformname=" + platform, null);
    }
}
