/*
 * Process-wide mutable settings shared through static fields, with no locking. Network helpers and
 * ad managers read and write them directly. For example, UpdateChecker fills the ad config and
 * user profile, RewardVideoManager may overwrite adChannel, and HttpRequest reads accessToken on
 * every request.
 */
package com.yc.dyss.config;

import android.util.ArrayMap;

import com.yc.dyss.util.StepCounter;

public class AppConfig {
    // store channel; "unknown" until SplashActivity resolves it
    public static String channel = "unknown";
    public static String defaultChannel = "official";
    // ad channel: 2 = GroMore, else AnyThink
    public static int adChannel;
    /**
     * Sent as the reward ad's user id and in the common query parameters.
     */
    public static String deviceId = "";
    public static String oaidValue = "";
    /**
     * When it is non-empty, HttpRequest adds a Bearer Authorization header to every request.
     */
    public static String accessToken = "";
    public static boolean isLoggedIn;
    public static boolean loginSuccess;
    public static boolean agreedPolicy;
    public static String wxLoginState = "";
    public static String wechatState = "";
    /**
     * Stays null until a profile request succeeds.
     */
    public static ArrayMap<String, Object> userInfo;
    public static String premiumTip = "";
    public static boolean hasPremium;
    public static boolean useSdk;
    public static boolean newsCustomRender;
    public static boolean zhuanCustomRender;
    public static String storeName = "";
    public static int fontSize;
    public static boolean zxAdv;
    public static boolean zxzAdv;
    public static ArrayMap<String, Object> stepRedEnvData;
    public static StepCounter stepCounter;
    public static boolean dialogShowing;
    public static boolean rainDialogShown;
    public static ArrayMap<String, Object> barrierData;
    public static ArrayMap<String, Object> taskData;
    /**
     * True only when the config's ad_enabled reads as "true", ignoring case.
     */
    public static boolean adEnabled;
    /**
     * null means the config has not been loaded yet; UpdateChecker fetches it only while this is
     * null.
     */
    public static ArrayMap<String, Object> adConfig;
    public static String appKey = "";
    public static boolean configLoading;
    public static int listItemStyle;
    public static boolean articlesOnly;
}
