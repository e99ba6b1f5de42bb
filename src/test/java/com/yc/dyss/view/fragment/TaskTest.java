/*
 * Robolectric tests that drive the task tab of MainActivity against a StubServer started afresh
 * for each test. Each test logs in through the shared TaskSteps helpers when it needs a user,
 * reaches the tab with open, finds rows by their title with row, taps them and waits for the
 * dialog, started activity or reward text that should follow. setUp clears the static task and
 * trial state in AppConfig and TaskFragment before any activity is built, and tearDown stops the
 * server, clears the api.base property and logs the user out, so no test sees another test's
 * state.
 */
package com.yc.dyss.view.fragment;

import static com.yc.dyss.view.TaskSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yc.dyss.R;
import com.yc.dyss.config.AppConfig;
import com.yc.dyss.view.MainActivity;
import com.yc.dyss.view.WebActivity;
import com.yc.dyss.view.TaskSteps;
import com.yc.dyss.view.WxLoginActivity;
import com.yc.dyss.view.activity.CsjNewsActivity;
import com.yc.dyss.view.activity.DetailActivity;
import com.yc.dyss.view.activity.SettingPhoneActivity;
import com.yc.dyss.view.activity.VideoActivity;
import com.yc.dyss.view.activity.WaiMaiActivity;
import com.yc.dyss.view.activity.WebDouYinActivity;
import com.yc.dyss.view.activity.ZhuanPanActivity;
import com.yc.dyss.view.activity.bdnews.BdNewsListActivity;
import com.yc.dyss.view.custom.CustomApplication;
import com.yc.dyss.view.dialog.ShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import server.StubServer;

/**
 * Each test builds its own MainActivity through open, so controller and task always belong to the
 * current test.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    private StubServer server;
    private ActivityController<MainActivity> controller;
    private TaskFragment task;

    @Before
    public void setUp() {
        server = StubServer.start();
        // the user agreed at the first start, so the ad SDKs are initialised
        ((CustomApplication) RuntimeEnvironment.getApplication()).initAfterAgreement();
        // frames only when the clock moves: the home tab's bubbles animate without end
        ShadowChoreographer.setPaused(true);
        // These statics are not reset by building a new activity; clearing them makes the tab load
        // its task, barrier and user data from the stub server again.
        AppConfig.taskData = AppConfig.barrierData = AppConfig.userInfo = null;
        // With both at zero, a countdown cannot start out already part done.
        TaskFragment.taskStartTime = TaskFragment.accumulatedPlayTime = 0;
        // A package left here would satisfy the installedPackage waits at once, before the test
        // has installed anything.
        TaskFragment.downloadTicket = TaskFragment.installedPackage = "";
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("api.base");
        // Both flags are cleared in one chained assignment, so the next test starts logged out
        // unless it calls login.
        AppConfig.isLoggedIn = AppConfig.loginSuccess = false;
        AppConfig.accessToken = "";
    }

    /** The task tab of MainActivity, or the deep link into task id when id >= 0. */
    private void open(int id) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // A negative id takes the tab button as a user would; any other id goes through the deep
        // link into that task.
        if (id < 0)
            main.findViewById(R.id.tab_task).performClick();
        else
            MainActivity.openTaskTab(id);
        // Picks the TaskFragment that is not hidden; if several match, the last one in the
        // manager's list wins, and if none does, task stays null and later lookups fail.
        for (Fragment f : main.getFragmentManager().getFragments())
            if (f instanceof TaskFragment && !f.isHidden()) task = (TaskFragment) f;
    }

    /**
     * Rows are looked up by title within the tab's content view, so the tests do not depend on row
     * order.
     */
    private View row(String title) {
        return TaskSteps.row(task.findView(R.id.content), title);
    }

    /**
     * The first tap starts the video task and the gif button shows it ready; the second tap claims
     * +200, after which the barrier panel appears and its button pays +20 and marks the first step
     * as passed.
     */
    @Test
    public void claimReadyRowAndClearBarrier() {
        login(server, "13800000001");
        open(-1);
        row("看视频领金币").performClick();
        await(() -> visible(row("看视频领金币").findViewById(R.id.btn_gif)));
        row("看视频领金币").performClick();
        await(() -> shows(R.id.reward_coin));
        assertEquals("+200金币", text(R.id.reward_coin));
        click(R.id.reward_ok);

        await(() -> visible(task.findView(R.id.layout_barrier)));
        task.findView(R.id.barrier_btn).performClick();
        await(() -> shows(R.id.reward_coin));
        assertEquals("+20金币", text(R.id.reward_coin));
        await(() -> ((TextView) ((LinearLayout) task.findView(R.id.barrier_title)).getChildAt(0)
                .findViewById(R.id.barrier_text)).getText().toString().equals("过关"));
    }

    /**
     * The trial asks for 60 seconds; the test moves taskStartTime back rather than waiting, and
     * each pause and resume makes the fragment check how long the trial app has been open.
     */
    @Test
    public void task31CountsDownThenPays() {
        login(server, "13800000004");
        open(-1);
        row("下载注册体验").performClick();
        await(() -> shows(R.id.tip));
        click(R.id.btn);
        await(() -> shows(R.id.download_tips));
        assertTrue(text(R.id.download_tips).contains("60秒"));
        install();
        await(() -> PKG.equals(TaskFragment.installedPackage));

        click(R.id.btn);
        assertEquals(PKG, shadowOf(controller.get()).getNextStartedActivity().getComponent().getPackageName());
        // 20 s taken off the start makes the resume see 20 of the 60 s done, so the tip reads 40
        // s.
        TaskFragment.taskStartTime -= 20_000;
        controller.pause().resume();
        await(() -> text(R.id.download_tips).contains("40秒"));
        // given up, the task starts afresh: the next try counts from 0 again
        click(R.id.btn2);
        row("下载注册体验").performClick();
        await(() -> shows(R.id.tip));
        click(R.id.btn);
        await(() -> shows(R.id.download_tips));
        install();
        await(() -> PKG.equals(TaskFragment.installedPackage));
        click(R.id.btn);
        TaskFragment.taskStartTime -= 20_000;
        controller.pause().resume();
        await(() -> text(R.id.download_tips).contains("40秒"));

        click(R.id.btn);
        // Moving the start a further 45 s back lets the resume find the trial complete, and the
        // +800 reward follows.
        TaskFragment.taskStartTime -= 45_000;
        controller.pause().resume();
        await(() -> shows(R.id.reward_coin));
        assertEquals("+800金币", text(R.id.reward_coin));
    }

    @Test
    public void task27InstallFromTheAdThenTrial() {
        login(server, "13800000008");
        open(27);
        await(() -> shows(R.id.coin));
        with(R.id.coin).findViewById(R.id.btn).performClick();
        step(() -> adBox() != null);
        adBox().performClick();
        // The install must come after the receiver is registered, or its broadcast would reach no
        // receiver and the task would never see the package.
        step(() -> registered(TaskFragment.InstallBroadcastReceiver.class));
        install();
        step(() -> shows(R.id.jinbi_budget));
        assertEquals("金币:1000", text(R.id.jinbi_budget));

        click(R.id.btn);
        assertEquals(PKG, shadowOf(controller.get()).getNextStartedActivity().getComponent().getPackageName());
        await(() -> !shows(R.id.jinbi_budget));
        // Coming back from the trial app counts the seconds played and turns the task into a
        // reward waiting to be claimed.
        controller.pause().resume();
        await(() -> shows(R.id.title) && text(R.id.title).equals("待领奖励"));
        assertTrue(text(R.id.time).matches("已试玩\\d+秒"));
    }

    @Test
    public void voiceRedPacketShowsVerifiedReward() {
        login(server, "13800000005");
        open(-1);
        row("语音红包").performClick();
        await(() -> shows(R.id.reward_coin));
        assertEquals("语音红包", text(R.id.reward_title));
        assertEquals("+100金币", text(R.id.reward_coin));
    }

    /**
     * Each row names its target in code, so each tap is checked against the activity, dialog or
     * tab it opens.
     */
    @Test
    public void rowActionsOpenWhatTheCodeNames() {
        login(server, null); // a WeChat user: the phone row is still open
        open(-1);
        row("看看赚").performClick();
        Intent next = started(controller.get());
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("kankan", next.getStringExtra("act"));
        // Pairs of row title and the class that tapping the row opens, checked in one pass by
        // assertOpens.
        Object[][] opens = {{"分享赚钱", ShareDialog.class}, {"绑定手机号", SettingPhoneActivity.class}, {"转盘抽奖", ZhuanPanActivity.class},
                {"刷抖音", WebDouYinActivity.class}, {"外卖红包", WaiMaiActivity.class}, {"看视频", VideoActivity.class},
                {"百度资讯", BdNewsListActivity.class}, {"看资讯", CsjNewsActivity.class}, {"支付宝红包", WebActivity.class},
                {"美团外卖", WebActivity.class}};
        assertOpens(controller.get(), task.findView(R.id.content), opens);
        row("截图任务").performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        row("下载使用应用").performClick();
        await(() -> shows(R.id.tip));
        row("开启日历提醒").performClick();
        assertTrue(shows(R.id.open));
        click(R.id.btn2);
        // These two rows switch tabs instead of opening anything, so the check is on which tab
        // button is selected.
        row("做任务赚金币").performClick();
        assertTrue(controller.get().findViewById(R.id.tab_task).isSelected());
        row("阅读资讯").performClick();
        assertTrue(controller.get().findViewById(R.id.tab_home).isSelected());
    }

    /**
     * Without login both a task row and the cash button send the user to WeChat login.
     */
    @Test
    public void loggedOutTapOpensLogin() {
        open(-1);
        row("看视频领金币").performClick();
        assertEquals(WxLoginActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        task.findView(R.id.cash_btn).performClick();
        assertEquals(WxLoginActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Deep link 6 opens the tip panel for the video download task, whose ad pays the +300 shown on
     * the panel.
     */
    @Test
    public void deepLinkOpensTheVideoDownloadTaskThenPays() {
        login(server, "13800000007");
        open(6);
        await(() -> shows(R.id.tips_layout));
        assertEquals("任务要求", text(R.id.tips));
        assertEquals("+300", text(R.id.coin));
        click(R.id.btn);
        step(() -> adBox() != null);
        adBox().performClick();
        step(() -> shows(R.id.reward_coin));
        assertEquals("+300金币", text(R.id.reward_coin));
    }
}
