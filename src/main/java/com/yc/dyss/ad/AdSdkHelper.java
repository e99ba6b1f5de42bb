/*
 * Configures and starts the GroMore mediation SDK (GMMediationAdSdk) once per process and preloads
 * one reward-video slot and one interstitial slot. init delegates to initSdk, which builds the
 * config through buildAdConfig (Pangle options, the app name and the device id from getDeviceId)
 * and then sets a static flag so later calls do nothing. preloadAds pairs each slot with a
 * one-element list of unit ids in a GMPreloadRequestInfo and passes both to
 * GMMediationAdSdk.preload. The user id on both slots is whatever AppConfig.deviceId holds when
 * preloadAds runs.
 */
package com.yc.dyss.ad;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMPangleOption;
import com.bytedance.msdk.api.v2.GMPreloadRequestInfo;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import com.qq.e.R;
import com.yc.dyss.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class AdSdkHelper {
    /**
     * Set only after initialize returns, so if initialize throws the flag stays false and the next
     * init call tries again.
     */
    private static boolean initialized = false;
    /**
     * 构造广告SDK配置
     */
    public static GMAdConfig buildAdConfig(Context context) {
        //个性化设置
        GMPangleOption pangleOption = new GMPangleOption.Builder()
                .setIsPaid(false)
                .setTitleBarTheme(1)
                .setAllowShowNotify(true)
                .setAllowShowPageWhenScreenLock(true)
                .setDirectDownloadNetworkType(4, 3)
                .setIsUseTextureView(true)
                .setNeedClearTaskReset()
                .setKeywords("")
                .build();

        //聚合平台配置
        return new GMAdConfig.Builder()
                .setAppId("YOUR_APP_ID")
                .setAppName(context.getString(R.string.app_name))//应用名称
                .setPublisherDid(getDeviceId(context))
                .setPangleOption(pangleOption)
                .build();
    }

    /**
     * Every call after the first successful one returns at once, so the config is built at most
     * once per successful initialization.
     */
    private static void initSdk(@NonNull Context context) {
        if (!initialized) {
            GMMediationAdSdk.initialize(context, buildAdConfig(context));
            initialized = true;
        }
    }

    /**
     * 获取手机的唯一标识
     */
    public static String getDeviceId(Context context) {
        // Starts as null, so a failed lookup returns null and buildAdConfig passes that null to
        // setPublisherDid.
        String androidId = null;
        try {
            androidId = Settings.System.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    /**
     * Public entry point, so repeated calls from different screens just hit the initialized check.
     */
    public static void init(Context context) {
        initSdk(context);
    }

    //预加载激励视频和插屏广告
    public static void preloadAds(Activity activity) {
        // The reward slot is muted with volume 0, uses orientation value 1 and carries a fixed
        // reward name and amount of 666.
        GMAdSlotRewardVideo adSlotRewardVideo = new GMAdSlotRewardVideo.Builder()
                .setMuted(true)
                .setVolume(0.0f)
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(666)  //奖励的数量
                .setUserID(AppConfig.deviceId)//用户id
                .setUseSurfaceView(false) //不使用SurfaceView播放视频广告
                .setOrientation(1)//期望视频的播放方向
                .build();
        // One unit id per request, taken from RewardVideoManager, so the reward preload covers
        // only that unit.
        List<String> rewardUnitIds = new ArrayList<>();
        rewardUnitIds.add(RewardVideoManager.GM_REWARD_AD_UNIT_ID);
        GMPreloadRequestInfo rewardPreloadInfo = new GMPreloadRequestInfo(adSlotRewardVideo, rewardUnitIds);

        //插屏广告
        GMAdSlotInterstitialFull adSlotInterstitialFull = new GMAdSlotInterstitialFull.Builder()
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setImageAdSize(600, 600)
                .setVolume(0.5f)   //音量
                .setUserID(AppConfig.deviceId)//用户id
                .setOrientation(2)//期望视频的播放方向
                .build();
        List<String> interstitialUnitIds = new ArrayList<>();
        // The interstitial request also carries a single unit id, given here as a literal.
        interstitialUnitIds.add("102381441");
        GMPreloadRequestInfo interstitialPreloadInfo = new GMPreloadRequestInfo(adSlotInterstitialFull, interstitialUnitIds);

        // The reward request goes in first and the interstitial second, and the whole list is
        // handed to GMMediationAdSdk.preload in one call.
        List<GMPreloadRequestInfo> preloadInfo = new ArrayList<>();
        preloadInfo.add(rewardPreloadInfo);
        preloadInfo.add(interstitialPreloadInfo);

        //调用预加载接口，不回调事件
        GMMediationAdSdk.preload(activity, preloadInfo, 2, 2);
    }

}
