/*
 * Robolectric tests of the video tab (SVideoSdkFragment) and the landing page AppActivity that its
 * article feed opens, run against a StubServer. setUp opens MainActivity, waits for the home tab's
 * sign-up offer and taps it, discards the activity this starts, writes the token into LocalStore
 * and AppConfig and switches to the video tab. Tests read coin totals and counters straight from
 * the server with get, which sends the same bearer token. openFirstItem pauses MainActivity and
 * sets landingOpened, so that tearDown does not pause it a second time.
 */
package com.yc.dyss.view.fragment;

import static com.yc.dyss.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.AppActivity;
import com.yc.dyss.R;
import com.yc.dyss.config.AppConfig;
import com.yc.dyss.fview.FloatingMagnetView;
import com.yc.dyss.storage.LocalStore;
import com.yc.dyss.view.MainActivity;
import com.yc.dyss.view.TaskSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import server.StubServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class VideoTabTest {
    private StubServer stub;
    private String token;
    private ActivityController<MainActivity> main;
    private SVideoSdkFragment tab;
    /**
     * Set once a landing page has been opened over MainActivity, which is then already paused.
     */
    private boolean landingOpened;

    @Before
    public void setUp() {
        // the coin sound: Robolectric's player needs to be told the clip's length
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
        stub = StubServer.start();
        AppConfig.dialogShowing = false;
        token = stub.newUser("13800000010");
        // the home tab opens first and offers its sign-up reward; its "open" leads to the sign-in
        main = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> homeOffer() != null);
        homeOffer().findViewById(R.id.open).performClick();
        // Takes the intent started by "open" off the queue, so that openFirstItem's later
        // getNextStartedActivity returns the landing page intent.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The login is written into storage and AppConfig directly instead of going through the
        // sign-in that "open" started.
        LocalStore.getInstance(RuntimeEnvironment.getApplication()).put("access_token", token);
        AppConfig.accessToken = token;
        AppConfig.isLoggedIn = true;
        main.get().findViewById(R.id.tab_video).performClick();
        tab = SVideoSdkFragment.getInstance();
    }

    @After
    public void tearDown() {
        if (landingOpened) main.stop().destroy();
        else main.pause().stop().destroy();
        stub.stop();
        AppConfig.isLoggedIn = false;
        AppConfig.accessToken = "";
        AppConfig.dialogShowing = false;
    }

    @Test
    public void landingPageWidgetRingAndRedEnvelope() {
        // The coin total before any reward; every later check is an offset from it.
        int point = get("/api/v2/user/profile", "point");
        ActivityController<AppActivity> lp = openFirstItem();
        AppActivity page = lp.get();
        // first visit: the tip panel is up and the widget waits for "我知道了"
        await(() -> page.findViewById(R.id.weblook_tip_panel).getVisibility() == View.VISIBLE);
        FloatingMagnetView widget = tab.getFloatingManager().getMagnetView();
        assertEquals(View.GONE, widget.getVisibility());
        page.findViewById(R.id.weblook_btn).performClick();
        assertEquals(View.VISIBLE, widget.getVisibility());

        TextView added = page.findViewById(R.id.weblook_add_cnt);
        // each full turn of the ring claims its ticket once; the turn after a reward starts by itself
        for (int ring = 1; ring <= 2; ring++) {
            // Each ring pays 8 coins, so with 500 coins at the start the targets are 508 and then
            // 516.
            int paid = point + 8 * ring;
            // Polls for at most 150 × 200 ms = 30 s of looper time and stops as soon as the server
            // reaches the target.
            for (int i = 0; i < 150 && get("/api/v2/user/profile", "point") < paid; i++) idle(200);
            // An exact match, so a ticket claimed twice would show as too many coins.
            assertEquals(paid, get("/api/v2/user/profile", "point"));
            await(() -> "金币+8".equals(added.getText().toString()));
        }
        // the next turn waits for the reader to scroll or open another article
        idle(15_000);
        // After 15 s with no scroll or new article, the total is still the two rings' +16.
        assertEquals(point + 16, get("/api/v2/user/profile", "point"));

        // before the day's envelope is opened a tap offers it; its reward video pays it
        widget.performClick();
        Dialog open = ShadowDialog.getLatestDialog();
        open.getWindow().findViewById(R.id.open).performClick();
        await(() -> ShadowDialog.getLatestDialog() != open && ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.reward_coin) != null);
        Dialog reward = ShadowDialog.getLatestDialog();
        assertEquals("+100金币", ((TextView) reward.getWindow().findViewById(R.id.reward_coin)).getText().toString());
        // 116 is the two rings' 16 plus the envelope's 100.
        assertEquals(point + 116, get("/api/v2/user/profile", "point"));
        assertFalse(open.isShowing());
        reward.getWindow().findViewById(R.id.reward_ok).performClick();

        // then the widget counts today's turns and a tap shows today's totals
        assertEquals("2/30", ((TextView) page.findViewById(R.id.weblook_reward_count)).getText().toString());
        widget.performClick();
        AlertDialog balance = (AlertDialog) ShadowDialog.getLatestDialog();
        // 2 turns at 8 coins each give the +16 shown.
        assertEquals("2", ((TextView) balance.findViewById(R.id.count)).getText().toString());
        assertEquals("+16", ((TextView) balance.findViewById(R.id.weblook_success_title)).getText().toString());
        leave(lp);
    }

    @Test
    public void leavingTheLandingPageReportsOpenedArticles() {
        // Two article links followed inside the page are what the server must count once the page
        // closes.
        ActivityController<AppActivity> lp = openFirstItem();
        await(() -> lp.get().findViewById(R.id.weblook_tip_panel).getVisibility() == View.VISIBLE);
        WebView web = find(lp.get().getWindow().getDecorView(), WebView.class);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://cpu.baidu.example/1057/2");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://cpu.baidu.example/1057/3");
        leave(lp);
        await(() -> get("/api/v2/video/count?v=0", "count") == 2);
    }

    @Test
    public void luckyPocketPaysOnceThenShowsItsWait() {
        TextView label = (TextView) tab.findView(R.id.fanli_view_time);
        await(() -> "点击开启福袋".equals(label.getText().toString()));
        int point = get("/api/v2/user/profile", "point");
        tab.findView(R.id.fanli_view_bg).performClick();
        Dialog envelope = ShadowDialog.getLatestDialog();
        // the envelope animation plays once and its end opens the pocket
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == envelope; i++) idle(100);
        await(() -> ShadowDialog.getLatestDialog() != envelope);
        assertFalse(envelope.isShowing());
        assertEquals(point + 30, get("/api/v2/user/profile", "point"));
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.reward_ok).performClick();

        await(() -> label.getText().toString().startsWith("看资讯 "));
        tab.findView(R.id.fanli_view_bg).performClick();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) waiting.getWindow().findViewById(R.id.time)).getText().length() > 0);
        // A second tap only shows the wait, so the total is still the single +30.
        assertEquals(point + 30, get("/api/v2/user/profile", "point"));
    }

    @Test
    public void feedMadeBeforeLoginIsReplacedAfterIt() {
        // setUp's activity is still resumed, so it is paused before it is stopped and destroyed.
        main.pause().stop().destroy();
        // frames only when the clock moves: the resumed home tab animates without end
        ShadowChoreographer.setPaused(true);
        AppConfig.isLoggedIn = false;
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_video).performClick();
        ViewGroup frame = (ViewGroup) SVideoSdkFragment.getInstance().findView(R.id.cpu_frame);
        TaskSteps.await(() -> frame.getChildCount() == 1);
        // back from logging in, the tab loads its channels again
        main.pause();
        AppConfig.isLoggedIn = true;
        main.resume();
        idle(200);
        // After the resume the frame still holds a single child, so the new feed replaced the old
        // one rather than being added next to it.
        assertEquals(1, frame.getChildCount());
    }

    private static Dialog homeOffer() {
        // Returns the first showing dialog that has an open button, or null while none is up;
        // setUp waits on this.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.open) != null) return d;
        return null;
    }

    private ActivityController<AppActivity> openFirstItem() {
        // Waits until the frame holds a ListView with items, then clicks position 0 with a freshly
        // made row view.
        ViewGroup frame = (ViewGroup) tab.findView(R.id.cpu_frame);
        await(() -> frame.getChildCount() > 0 && find(frame, ListView.class).getCount() > 0);
        ListView list = find(frame, ListView.class);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The feed's activity is paused by hand, as it would be when the landing page starts over
        // it.
        main.pause();
        landingOpened = true;
        ActivityController<AppActivity> lp = Robolectric.buildActivity(AppActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        await(() -> lp.get().findViewById(R.id.progress_view) != null);
        return lp;
    }

    private void leave(ActivityController<AppActivity> lp) {
        // MainActivity is not resumed here: its home tab would start its endless animations
        lp.get().finish();
        lp.pause().stop().destroy();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Depth-first and in order, with the view itself checked first; returns the first match, or
     * null when no view of that type exists.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    private int get(String path, String key) {
        try {
            // api.base is read on each call because the stub server sets it when started and
            // tearDown clears it.
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api.base") + path).openConnection();
            c.setRequestProperty("Authorization", "Bearer " + token);
            // Takes the first "key":digits pair in the body, so {"point":120} gives 120 for point;
            // a missing key fails the assertion, and only unsigned whole numbers match.
            Matcher m = Pattern.compile("\"" + key + "\":(\\d+)").matcher(new String(c.getInputStream().readAllBytes(), "UTF-8"));
            assertTrue(m.find());
            return Integer.parseInt(m.group(1));
        } catch (java.io.IOException e) {
            // A failed request fails the test with the I/O error as its cause.
            throw new AssertionError(e);
        }
    }
}
