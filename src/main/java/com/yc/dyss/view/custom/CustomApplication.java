/*
 * Keeps static handles to the application and to the activity last created, started or resumed, so
 * code anywhere can reach a context or the current screen. Start-up work is split into two stages.
 * On each launch, onCreate runs the agreement stage if "hasshowxieyi" is stored non-empty, and the
 * permission stage if "haspermission" is. Other code can call the same public methods later. Each
 * stage sets its own flag, and once that flag is set, repeated calls do nothing.
 */
package com.yc.dyss.view.custom;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.umeng.commonsdk.UMConfigure;
import com.yc.dyss.ad.AdSdkHelper;
import com.yc.dyss.config.AppConfig;
import com.yc.dyss.storage.LocalStore;
import com.yc.dyss.util.AppUtils;
import com.yc.dyss.util.StepCounter;

public class CustomApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static CustomApplication instance;
    // the activity shown last; stays set until another one is shown
    private static volatile Activity current;
    private boolean agreementDone;
    private boolean permissionDone;

    public static CustomApplication getInstance() {
        return instance;
    }

    public static Activity getActivity() {
        return current;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
        LocalStore store = LocalStore.getInstance(this);
        if (!AppUtils.isEmpty(store.get("hasshowxieyi"))) initAfterAgreement();
        if (!AppUtils.isEmpty(store.get("haspermission"))) initAfterPermission();
    }

    // SDKs that may start once the privacy agreement is accepted
    public void initAfterAgreement() {
        if (agreementDone) return;
        // The flag is set before the SDKs start, so any second call returns at once.
        agreementDone = true;
        AdSdkHelper.init(this);
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", AppConfig.channel, UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    // parts that need the runtime permissions asked at start-up
    public void initAfterPermission() {
        if (permissionDone) return;
        StepCounter counter = new StepCounter(this);
        // Only a successful start publishes the counter and marks the stage done. After a failure,
        // a later call tries again with a new StepCounter.
        if (counter.start()) {
            AppConfig.stepCounter = counter;
            permissionDone = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // current is updated on create, start and resume but never cleared on pause, stop or
        // destroy. It can therefore still point to a destroyed activity until another one appears.
        current = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        current = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
