/*
 * Exercises the task centre, LingQuanActivity, for a user logged in through TaskSteps.login. It
 * taps task rows by title and checks the reward dialogs, the screen each row opens, and the login
 * redirect when logged out. setUp initialises the ad SDKs and resets the activity's static task
 * state, which would otherwise carry over between tests. The download task's countdown is driven
 * by moving taskStartTime into the past and pausing and resuming the screen, so the remaining time
 * is worked out again.
 */
package com.yc.dyss.view.activity;

import static com.yc.dyss.view.TaskSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.yc.dyss.R;
import com.yc.dyss.TestSupport;
import com.yc.dyss.config.AppConfig;
import com.yc.dyss.view.TaskSteps;
import com.yc.dyss.view.WebActivity;
import com.yc.dyss.view.activity.bdnews.BdNewsListActivity;
import com.yc.dyss.view.custom.CustomApplication;
import com.yc.dyss.view.WxLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LingQuanTest {
    private StubServer server;
    private ActivityController<LingQuanActivity> controller;
    private LingQuanActivity screen;

    @Before
    public void setUp() {
        server = StubServer.start();
        // the user agreed at the first start, so the ad SDKs are initialised
        ((CustomApplication) RuntimeEnvironment.getApplication()).initAfterAgreement();
        AppConfig.userInfo = null;
        // The start time, accumulated time, ticket and target package are static on the activity
        // and outlive it, so each test starts them at zero or empty.
        LingQuanActivity.taskStartTime = LingQuanActivity.accumulatedTime = 0;
        LingQuanActivity.taskTicket = LingQuanActivity.targetPackage = "";
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("api.base");
        AppConfig.isLoggedIn = AppConfig.loginSuccess = false;
        AppConfig.accessToken = "";
    }

    private void open() {
        controller = Robolectric.buildActivity(LingQuanActivity.class).setup();
        screen = controller.get();
    }

    private View row(String title) {
        return TaskSteps.row(screen.findViewById(R.id.content), title);
    }

    @Test
    public void claimReadyRowAndVideoDownloadTask() {
        login(server, "13900000001");
        open();
        // A fresh user from newUser starts with zero coupons.
        assertEquals("我的提现券：0张", ((TextView) screen.findViewById(R.id.couponNum)).getText().toString());
        // The first tap must bring up the row's cat view. Only a second tap on the same row then
        // claims the +200 reward.
        row("看视频领金币").performClick();
        TestSupport.await(() -> row("看视频领金币").findViewById(R.id.cat).isShown());
        row("看视频领金币").performClick();
        TestSupport.await(() -> shows(R.id.reward_coin));
        assertEquals("+200金币", text(R.id.reward_coin));
        click(R.id.reward_ok);

        row("看视频下载试玩").performClick();
        TestSupport.await(() -> shows(R.id.taskRequirement));
        assertEquals("+300", text(R.id.coin));
        click(R.id.btn);
        step(() -> adBox() != null);
        adBox().performClick();
        step(() -> shows(R.id.reward_coin));
        assertEquals("+300金币", text(R.id.reward_coin));
    }

    @Test
    public void task31CountsDownThenPays() {
        login(server, "13900000002");
        open();
        row("下载注册体验").performClick();
        TestSupport.await(() -> shows(R.id.tip));
        click(R.id.btn);
        TestSupport.await(() -> shows(R.id.taskInfo));
        assertTrue(text(R.id.taskInfo).contains("60秒"));
        // not installed yet: the launch finds no app
        click(R.id.btn);
        assertEquals("找不到该APP，请勿卸载", ShadowToast.getTextOfLatestToast());
        install();
        // targetPackage is set from the package-added broadcast that install() sends, so the
        // launch waits for it.
        TestSupport.await(() -> PKG.equals(LingQuanActivity.targetPackage));

        click(R.id.btn);
        assertEquals(PKG, shadowOf(screen).getNextStartedActivity().getComponent().getPackageName());
        // Shifting the start 20 s back acts as 20 s spent in the app. On resume the task info must
        // show 60 - 20 = 40 s left.
        LingQuanActivity.taskStartTime -= 20_000;
        controller.pause().resume();
        TestSupport.await(() -> text(R.id.taskInfo).contains("40秒"));
        // given up, the task starts afresh: the next try counts from 0 again
        click(R.id.btn2);
        row("下载注册体验").performClick();
        TestSupport.await(() -> shows(R.id.tip));
        click(R.id.btn);
        TestSupport.await(() -> shows(R.id.taskInfo));
        install();
        TestSupport.await(() -> PKG.equals(LingQuanActivity.targetPackage));
        click(R.id.btn);
        // On the fresh try, the same 20 s shift again gives 40 s left, which shows nothing carried
        // over from the abandoned try.
        LingQuanActivity.taskStartTime -= 20_000;
        controller.pause().resume();
        TestSupport.await(() -> text(R.id.taskInfo).contains("40秒"));

        click(R.id.btn);
        // A further 45 s shift takes the counted time past the 60 s the task info asked for, so
        // the resume pays out +800.
        LingQuanActivity.taskStartTime -= 45_000;
        controller.pause().resume();
        TestSupport.await(() -> shows(R.id.reward_coin));
        assertEquals("+800金币", text(R.id.reward_coin));
    }

    @Test
    public void voiceRedPacketShowsVerifiedReward() {
        login(server, "13900000003");
        open();
        row("语音红包").performClick();
        TestSupport.await(() -> shows(R.id.reward_coin));
        assertEquals("语音红包", text(R.id.reward_title));
        assertEquals("+100金币", text(R.id.reward_coin));
    }

    @Test
    public void rowsOpenWhatTheirCodeNames() {
        login(server, "13900000004");
        open();
        // Each entry pairs a row title with the activity class its tap must start.
        Object[][] opens = {{"看看赚", DetailActivity.class}, {"刷抖音", WebDouYinActivity.class}, {"外卖红包", WaiMaiActivity.class},
                {"看视频", VideoActivity.class}, {"百度资讯", BdNewsListActivity.class}, {"看资讯", CsjNewsActivity.class},
                {"支付宝红包", WebActivity.class}, {"美团外卖", WebActivity.class}};
        assertOpens(screen, screen.findViewById(R.id.content), opens);
        row("截图任务").performClick();
        // The screenshot row shows an AlertDialog instead of starting a screen.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        row("下载使用应用").performClick();
        TestSupport.await(() -> shows(R.id.tip));
        row("做任务赚金币").performClick();
        // This row closes the task centre instead of opening anything.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loggedOutTapOpensLogin() {
        open();
        row("看视频领金币").performClick();
        // With no login, a row tap goes to WxLoginActivity instead of running the task.
        assertEquals(WxLoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
