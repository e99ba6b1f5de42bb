/*
 * Covers daily sign-in and red envelopes in QianDaoActivity, WeChat binding and withdrawal in
 * TiXianActivity, and the record lists in DetailActivity, against the stub server seeded through
 * SignSeed. setUp creates a user and stores its token in LocalStore and AppConfig, as a login
 * would. tearDown clears those static fields and adEnabled. Dialog contents are read through the
 * latest AlertDialog. profile() loads the user record whose balances the screens show.
 */
package com.yc.dyss.view.activity;

import static com.yc.dyss.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.yc.dyss.R;
import com.yc.dyss.config.AppConfig;
import com.yc.dyss.pull.PullToRefreshListView;
import com.yc.dyss.storage.LocalStore;
import com.yc.dyss.update.UpdateChecker;
import com.yc.dyss.wxapi.WXEntryActivity;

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

import java.time.Duration;
import java.util.List;
import java.util.Map;

import server.SignSeed;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignAndCashTest {
    private StubServer server;
    private String token;
    /**
     * The application context is shared by LocalStore and UpdateChecker for the whole test.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = StubServer.start();
        token = server.newUser("13800000077");
        LocalStore.getInstance(ctx).put("access_token", token);
        AppConfig.accessToken = token;
        AppConfig.isLoggedIn = AppConfig.loginSuccess = true;
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("api.base");
        AppConfig.accessToken = "";
        AppConfig.isLoggedIn = AppConfig.loginSuccess = false;
        AppConfig.userInfo = null;
        AppConfig.adEnabled = false;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Window dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // It returns null when no dialog exists or the latest one is dismissed, so await
        // conditions keep polling until a new dialog shows.
        return d == null || !d.isShowing() ? null : d.getWindow();
    }

    private static String text(Window w, int id) {
        return ((TextView) w.findViewById(id)).getText().toString();
    }

    // the profile the app has loaded before it opens these screens
    private void profile() {
        // update() fetches the profile asynchronously; userInfo is polled until it is set.
        new UpdateChecker(ctx).update();
        await(() -> AppConfig.userInfo != null);
    }

    @Test
    public void signsInOnceADayAndShowsTheNativeAd() {
        AppConfig.adEnabled = true; // as the start-up config sets it
        QianDaoActivity qd = Robolectric.buildActivity(QianDaoActivity.class).setup().get();
        await(() -> text(qd, R.id.days).contains("0天"));
        // The board has seven day cells and five red envelopes.
        assertEquals(7, ((ViewGroup) qd.findViewById(R.id.week)).getChildCount());
        assertEquals(5, ((ViewGroup) qd.findViewById(R.id.redenvelope)).getChildCount());

        qd.findViewById(R.id.sign).performClick();
        // The reward dialog is recognised by having a reward_title view, since another kind of
        // dialog could be the latest.
        await(() -> dialog() != null && dialog().findViewById(R.id.reward_title) != null);
        assertEquals("签到成功", text(dialog(), R.id.reward_title));
        dialog().findViewById(R.id.reward_ok).performClick();
        await(() -> text(qd, R.id.days).contains("1天"));

        // signed today: the board's sign button no longer asks the server
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        qd.findViewById(R.id.sign).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same latest dialog shows that the second tap opened nothing new.
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
        profile();
        // After the one sign-in, the loaded profile must show 20 points.
        assertEquals(20, AppConfig.userInfo.get("point"));
        await(() -> ((ViewGroup) qd.findViewById(R.id.tt_native_ad_view)).getChildCount() > 0
                || ((ViewGroup) qd.findViewById(R.id.at_native_ad_view)).getChildCount() > 0);
    }

    @Test
    public void onAnAdDayTheSignInFollowsAWatchedVideo() {
        AppConfig.adEnabled = true;
        // Two earlier days are seeded, so the counter reads 2 before the tap and this sign-in pays
        // +40.
        SignSeed.streak(server, token, 2);
        QianDaoActivity qd = Robolectric.buildActivity(QianDaoActivity.class).setup().get();
        await(() -> text(qd, R.id.days).contains("2天"));
        qd.findViewById(R.id.sign).performClick();
        await(() -> dialog() != null && dialog().findViewById(R.id.reward_title) != null);
        assertEquals("+40金币", text(dialog(), R.id.reward_coin));
    }

    @Test
    public void envelopeThenBindWechatThenWithdraw() {
        SignSeed.streak(server, token, 3);
        QianDaoActivity qd = Robolectric.buildActivity(QianDaoActivity.class).setup().get();
        ViewGroup envelopes = qd.findViewById(R.id.redenvelope);
        await(() -> envelopes.getChildCount() == 5);
        // tasks are due before today's sign-in: the dialog's button does nothing until they are done
        qd.findViewById(R.id.sign).performClick();
        // With a streak of 3, the sign-in dialog shows task progress of 0 out of 2.
        assertEquals("(0/2)", text(dialog(), R.id.tip));
        // The dialog's button does nothing here, so close is tapped to dismiss it.
        dialog().findViewById(R.id.btn).performClick();
        dialog().findViewById(R.id.close).performClick();
        // The first envelope opens a dialog, and its open button reveals an amount of 0.3, stored
        // in the balance.
        envelopes.getChildAt(0).performClick();
        dialog().findViewById(R.id.open).performClick();
        await(() -> dialog() != null && dialog().findViewById(R.id.withdraw_amount) != null);
        assertEquals("0.3", text(dialog(), R.id.withdraw_amount));
        assertEquals("已存入余额，可提现", text(dialog(), R.id.tip));
        dialog().findViewById(R.id.btn).performClick();
        // The envelope dialog's button leads to the withdrawal screen.
        Intent toCash = shadowOf(qd).getNextStartedActivity();
        assertEquals(TiXianActivity.class.getName(), toCash.getComponent().getClassName());

        profile();
        ActivityController<TiXianActivity> txc = Robolectric.buildActivity(TiXianActivity.class, toCash).setup();
        TiXianActivity tx = txc.get();
        // The amount and coin fields must both read 3000 once the screen has loaded its data.
        await(() -> "3000".equals(text(tx, R.id.jine)) && "3000".equals(text(tx, R.id.jinbi)));
        await(() -> ((ViewGroup) tx.findViewById(R.id.banner_container)).getChildCount() > 0);

        // not bound yet: the prompt binds through WeChat
        tx.findViewById(R.id.tixian_m).performClick();
        assertEquals("直接提现到您的微信钱包，请先绑定提现微信号", text(dialog(), R.id.tips_content));
        dialog().findViewById(R.id.tips_ok).performClick();
        // The withdrawal screen is paused while WXEntryActivity runs and resumed after, as on a
        // real return. The resume must show the bound account.
        txc.pause();
        Activity wx = Robolectric.buildActivity(WXEntryActivity.class, shadowOf(tx).getNextStartedActivity()).setup().get();
        await(wx::isFinishing);
        txc.resume();
        await(() -> text(tx, R.id.wechat_name).startsWith("提现微信账号：微信用户"));
        await(() -> AppConfig.userInfo != null && Integer.valueOf(1).equals(AppConfig.userInfo.get("has_wechat")));

        // The first tap selects the tag-3 option, and the balance is too low for it. The second
        // tap clears the selection, so the next attempt asks for an amount first.
        View five = tx.findViewById(R.id.tixian).findViewWithTag(3);
        five.performClick();
        tx.findViewById(R.id.tixian_m).performClick();
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        five.performClick();
        tx.findViewById(R.id.tixian_m).performClick();
        assertEquals("请先选择提现金额", ShadowToast.getTextOfLatestToast());

        // The tag-0 option fits the balance. The withdrawal succeeds and the coin field drops to
        // 0.
        tx.findViewById(R.id.tixian).findViewWithTag(0).performClick();
        tx.findViewById(R.id.tixian_m).performClick();
        await(() -> dialog() != null && dialog().findViewById(R.id.success_bk) != null);
        assertEquals("提现申请成功", text(dialog(), R.id.title));
        await(() -> "0".equals(text(tx, R.id.jinbi)));

        tx.findViewById(R.id.detail).performClick();
        DetailActivity records = Robolectric.buildActivity(DetailActivity.class, shadowOf(tx).getNextStartedActivity()).setup().get();
        ListView list = ((PullToRefreshListView) records.findViewById(R.id.listview)).getRefreshableView();
        // Two records are expected, and row 0 is the 0.3 withdrawal just made.
        await(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("提现0.3元", ((TextView) row.findViewById(R.id.record_note)).getText().toString());

        // a shorter list on reload drops a selection past its end: the first item is selected again
        tx.findViewById(R.id.tixian).findViewWithTag(3).performClick();
        // The reload answers with a single item, so the tag-3 option disappears and the first item
        // is selected again. That item's 3000 exceeds the now-zero coins, giving the
        // insufficient-balance toast.
        SignSeed.answer(server, "GET", "/api/v2/cash/exchange", "has_wechat", 1,
                "items", List.of(Map.of("jine", "0.3", "jinbi", 3000, "tixian_pos", 1)));
        txc.pause().resume();
        await(() -> tx.findViewById(R.id.tixian).findViewWithTag(3) == null);
        assertEquals("3000", text(tx, R.id.jine));
        tx.findViewById(R.id.tixian_m).performClick();
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void coinRecordsLoadMorePagesWhileAPageIsFull() {
        // With 35 records seeded, the first load is expected to show 32 list entries. That is 30
        // records plus two extra rows, the last being the footer.
        SignSeed.coinRecords(server, token, 35);
        profile();
        Intent i = new Intent(ctx, DetailActivity.class).putExtra("act", "jinbi");
        DetailActivity records = Robolectric.buildActivity(DetailActivity.class, i).setup().get();
        ListView list = ((PullToRefreshListView) records.findViewById(R.id.listview)).getRefreshableView();
        await(() -> list.getCount() == 32);
        // scroll to the last row (the footer is not selectable); the layout shows it and asks for page 2
        AppConfig.accessToken = "expired";
        // count - 2 is the last record row just above the footer; with 32 entries that is index
        // 30.
        list.setSelection(list.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // the page that failed is asked for again on the next scroll
        AppConfig.accessToken = token;
        list.setSelection(list.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        await(() -> list.getCount() == 37);
        // When all 35 records are loaded, the list has 37 entries and the footer sits at index 36.
        TextView footer = (TextView) list.getAdapter().getView(36, null, list);
        assertEquals("没有更多了", footer.getText().toString());
    }

    @Test
    public void fragmentsHeaderShowsTheCountAgainstTheQuota() {
        // Eight fragments are seeded against the quota of 200, so the header shows 8/200 and a
        // progress of 8 / 200 = 4%.
        SignSeed.fragments(server, token, 8);
        profile();
        Intent i = new Intent(ctx, DetailActivity.class).putExtra("act", "suipian");
        DetailActivity records = Robolectric.buildActivity(DetailActivity.class, i).setup().get();
        ListView list = ((PullToRefreshListView) records.findViewById(R.id.listview)).getRefreshableView();
        View header = list.getAdapter().getView(0, null, list);
        await(() -> "8/200".equals(((TextView) header.findViewById(R.id.suipian_text)).getText().toString()));
        assertEquals("进度 4%", ((TextView) header.findViewById(R.id.progress_text)).getText().toString());
    }

    @Test
    public void kankanRowOpensItsPageAndShowsClaimed() {
        Intent i = new Intent(ctx, DetailActivity.class).putExtra("act", "kankan");
        DetailActivity kan = Robolectric.buildActivity(DetailActivity.class, i).setup().get();
        ListView list = ((PullToRefreshListView) kan.findViewById(R.id.listview)).getRefreshableView();
        // The kankan list must hold seven entries before a row is tapped.
        await(() -> list.getCount() == 7);
        // Position 1 is tapped with no view; it must open the page titled 每日好物.
        list.performItemClick(null, 1, 0);
        Intent page = shadowOf(kan).getNextStartedActivity();
        assertEquals("每日好物", page.getStringExtra("title"));

        KanKanDetailActivity detail = Robolectric.buildActivity(KanKanDetailActivity.class, page).setup().get();
        // Idling for READ_MS lets the reading timer run out, after which the detail screen sets
        // RESULT_OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(KanKanDetailActivity.READ_MS));
        await(() -> shadowOf(detail).getResultCode() == Activity.RESULT_OK);
        // The two activities were built separately, so the result is handed back to the list
        // screen by hand. The list screen then marks the row as claimed and shows the +20 dialog.
        shadowOf(kan).receiveResult(page, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("明天可再领", ((TextView) row.findViewById(R.id.tip)).getText().toString());
        assertEquals("+20金币", text(dialog(), R.id.reward_coin));
    }
}
