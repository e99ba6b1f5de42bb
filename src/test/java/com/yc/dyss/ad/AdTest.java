package com.yc.dyss.ad;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.LinearLayout;

import com.anythink.nativead.api.ATNativeAdView;
import com.bytedance.msdk.api.format.TTNativeAdView;
import com.yc.dyss.R;
import com.yc.dyss.TestSupport;
import com.yc.dyss.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = StubServer.start();
        AppConfig.adChannel = 0;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("api.base");
    }

    static class Recorder extends RewardVideoManager.RewardListener {
        int completed, failed;

        @Override
        public void onComplete() {
            completed++;
        }

        @Override
        public void onFail() {
            failed++;
        }
    }

    @Test
    public void rewardVideoCompletesAndReportsShow() {
        Recorder r = new Recorder();
        RewardVideoManager.getInstance().showRewardVideo(activity, 7, "", r);
        TestSupport.await(() -> r.completed == 1 && server.counter("showed:10004") == 1);
        assertEquals(0, r.failed);
    }

    @Test
    public void groMoreRewardVideoPlaysOnceTheSdkIsInitialised() {
        AppConfig.adChannel = 2;
        AdSdkHelper.init(activity);
        Recorder r = new Recorder();
        RewardVideoManager.getInstance().showRewardVideo(activity, 3, "", r, true);
        TestSupport.await(() -> r.completed == 1 && server.counter("showed:10004") == 1);
        assertEquals(2, AppConfig.adChannel);
    }

    @Test
    public void unknownSlotFailsWithTheServerMessage() {
        Recorder r = new Recorder();
        RewardVideoManager.getInstance().showRewardVideo(activity, -1, "", r);
        TestSupport.await(() -> r.failed == 1);
        assertEquals("广告位不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.counter("showed"));
    }

    @Test
    public void nativeAdFillsTheContainer() {
        AppConfig.adEnabled = true;
        LinearLayout container = new LinearLayout(activity);
        TTNativeAdView tt = new TTNativeAdView(activity);
        tt.setId(R.id.tt_native_ad_view);
        ATNativeAdView at = new ATNativeAdView(activity);
        at.setId(R.id.at_native_ad_view);
        container.addView(tt);
        container.addView(at);
        activity.setContentView(container);
        NativeAdManager manager = new NativeAdManager(activity);
        manager.bindContainer(container);
        TestSupport.await(() -> at.getChildCount() > 0 && server.counter("showed:10002") == 1);
        manager.destroy();
    }

    @Test
    public void interstitialShowsReportsAndCloses() {
        boolean[] closed = {false};
        InterstitialAdManager.getInstance().loadAd(activity, 1, new InterstitialAdManager.AdCallback() {
            @Override
            public void onClosed() {
                closed[0] = true;
            }
        });
        TestSupport.await(() -> closed[0] && server.counter("showed:10001") == 1);
    }
}
