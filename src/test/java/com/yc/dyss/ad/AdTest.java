package com.yc.dyss.ad;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.anythink.nativead.api.ATNativeAdView;
import com.bytedance.msdk.api.format.TTNativeAdView;
import com.yc.dyss.R;
import com.yc.dyss.TestSupport;
import com.yc.dyss.config.AppConfig;
import com.yc.dyss.view.custom.CustomApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;
import standin.AdBox;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = StubServer.start();
        // the user agreed at the first start, so the ad SDKs are initialised
        ((CustomApplication) RuntimeEnvironment.getApplication()).initAfterAgreement();
        // setup() takes the activity through create, start and resume, so the ads have a live
        // window to show their dialogs over.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("api.base");
    }

    /**
     * It counts callbacks instead of flagging them, so a test can assert that onComplete fired
     * exactly once and onFail never did.
     */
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

    // the colour of the last full-screen ad's box: each SDK's stand-in draws its own
    private static int lastAdColour() {
        View box = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        return ((ColorDrawable) box.getBackground()).getColor();
    }

    @Test
    public void rewardVideoPlaysThroughTheChannelTheServerGives() {
        int[][] turns = {{0, AdBox.ANYTHINK}, {2, AdBox.GROMORE}};
        for (int[] turn : turns) {
            Recorder r = new Recorder();
            RewardVideoManager.getInstance().showRewardVideo(activity, 7, "", r);
            // The counter key ends in this turn's channel, so each turn checks that its own show
            // report arrived exactly once.
            TestSupport.await(() -> r.completed == 1 && server.counter("showed:10004:" + turn[0]) == 1);
            assertEquals(0, r.failed);
            assertEquals(turn[1], lastAdColour());
        }
    }

    @Test
    public void unknownSlotFailsWithTheServerMessage() {
        Recorder r = new Recorder();
        // Slot -1 is one the stub rejects. The manager must toast the server's own error text and
        // call onFail, and no show is reported for any key.
        RewardVideoManager.getInstance().showRewardVideo(activity, -1, "", r);
        TestSupport.await(() -> r.failed == 1);
        assertEquals("广告位不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.counter("showed"));
    }

    @Test
    public void interstitialTakesEachChannelAndTheNativeAdFollowsIt() {
        // adEnabled is static config, so it is switched on here before any ad manager reads it.
        AppConfig.adEnabled = true;
        LinearLayout container = new LinearLayout(activity);
        // The two native views carry the ids the native manager looks for, one per SDK, and live
        // in the container later passed to bindContainer.
        TTNativeAdView tt = new TTNativeAdView(activity);
        tt.setId(R.id.tt_native_ad_view);
        ATNativeAdView at = new ATNativeAdView(activity);
        at.setId(R.id.at_native_ad_view);
        container.addView(tt);
        container.addView(at);
        activity.setContentView(container);
        int[][] turns = {{0, AdBox.ANYTHINK}, {2, AdBox.GROMORE}, {3, AdBox.BAIDU}};
        for (int[] turn : turns) {
            boolean[] closed = {false};
            InterstitialAdManager.getInstance().loadAd(activity, 1, new InterstitialAdManager.AdCallback() {
                @Override
                public void onClosed() {
                    closed[0] = true;
                }
            });
            TestSupport.await(() -> closed[0] && server.counter("showed:10001:" + turn[0]) == 1);
            assertEquals(turn[1], lastAdColour());
            // The last turn, channel 3, only checks the interstitial. The native-ad check below
            // runs for channels 0 and 2.
            if (turn[0] == 3) break;
            // the native ad loads through the SDK of the channel the interstitial was given
            NativeAdManager manager = new NativeAdManager(activity);
            manager.bindContainer(container);
            // Channel 2 must fill the TTNativeAdView and channel 0 the ATNativeAdView, so the wait
            // is on the view of the channel just given.
            ViewGroup filled = turn[0] == 2 ? tt : at;
            TestSupport.await(() -> filled.getChildCount() > 0 && server.counter("showed:10002:" + turn[0]) == 1);
            // This releases the manager before the next turn binds a new one to the same two
            // views.
            manager.destroy();
        }
    }
}
