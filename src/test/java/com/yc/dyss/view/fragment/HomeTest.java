package com.yc.dyss.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.yc.dyss.view.TaskSteps.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.AppActivity;
import com.yc.dyss.R;
import com.yc.dyss.config.AppConfig;
import com.yc.dyss.storage.LocalStore;
import com.yc.dyss.util.StepCounter;
import com.yc.dyss.view.MainActivity;
import com.yc.dyss.view.WxLoginActivity;
import com.yc.dyss.view.activity.bdnews.RefreshAndLoadMoreView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private Activity main;

    @Before
    public void setUp() {
        server = StubServer.start();
        // frames only when the test moves the clock: the floating bubbles animate without end
        ShadowChoreographer.setPaused(true);
        // the coin sound asset plays as a short clip
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        AppConfig.dialogShowing = false;
        AppConfig.rainDialogShown = false;
        AppConfig.userInfo = null;
        AppConfig.stepRedEnvData = null;
        AppConfig.isLoggedIn = false;
        AppConfig.accessToken = "";
        AppConfig.useSdk = false;
        AppConfig.newsCustomRender = false;
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("api.base");
    }

    // a user logged in as login leaves it, who has walked 2500 steps today
    private void login() {
        String token = server.newUser("13800138000");
        LocalStore.getInstance(app).put("access_token", token);
        AppConfig.accessToken = token;
        AppConfig.isLoggedIn = true;
        AppConfig.loginSuccess = true;
        StepCounter counter = new StepCounter(app);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        counter.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{1000}).build());
        counter.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{3500}).build());
        AppConfig.stepCounter = counter;
    }


    private String text(int id) {
        return String.valueOf(((TextView) main.findViewById(id)).getText());
    }

    // the newest showing dialog holding the view; ads may have put up dialogs of their own meanwhile
    private Dialog awaitDialog(int id) {
        Dialog[] found = new Dialog[1];
        await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) found[0] = d;
            return found[0] != null;
        });
        return found[0];
    }

    private void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    // the reward's close refreshes the tab, whose chain shows the sign-in reminder again until signed
    private void closeReward(int reminder, int reminderClose) {
        click(awaitDialog(R.id.reward_ok), R.id.reward_ok);
        click(awaitDialog(reminder), reminderClose);
    }

    @Test
    public void homeFragmentPaysEachRewardOnce() {
        login();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> AppConfig.userInfo != null && text(R.id.totalJinBi).equals(String.valueOf(AppConfig.userInfo.get("point"))));
        await(() -> text(R.id.walkcount).equals("2500"));
        // registration reward, then the sign-in reminder
        click(awaitDialog(R.id.open), R.id.open);
        Dialog reg = awaitDialog(R.id.unit);
        assertEquals("0.30", String.valueOf(((TextView) reg.findViewById(R.id.dialog_coin)).getText()));
        click(reg, R.id.dialog_close);
        Dialog sign = awaitDialog(R.id.rollingView);
        assertEquals("今日签到可领20金币", String.valueOf(((TextView) sign.findViewById(R.id.rollingView)).getText()));
        click(sign, R.id.dialog_close);
        // the rain: its box plays for 2 s, then the claim dialog; paid once, then the countdown
        idleFor(3);
        click(awaitDialog(R.id.open), R.id.open);
        Dialog rain = awaitDialog(R.id.toast);
        assertEquals("+50", String.valueOf(((TextView) rain.findViewById(R.id.dialog_coin)).getText()));
        click(rain, R.id.dialog_close);
        await(() -> text(R.id.rain_time).matches("0[45]:\\d\\d"));
        // a step envelope reached by the steps pays once, then reads as taken
        ViewGroup row = main.findViewById(R.id.hongbao);
        await(() -> row.getChildCount() == 6);
        // closed unopened, it gives up the pop-up lock
        row.getChildAt(1).performClick();
        click(awaitDialog(R.id.open), R.id.dialog_close);
        assertFalse(AppConfig.dialogShowing);
        row.getChildAt(1).performClick();
        click(awaitDialog(R.id.open), R.id.open);
        closeReward(R.id.rollingView, R.id.dialog_close);
        await(() -> String.valueOf(row.getChildAt(1).getTag()).startsWith("2_2_"));
        row.getChildAt(1).performClick();
        assertEquals("该红包已领~", ShadowToast.getTextOfLatestToast());
        // the lucky bag opens once its animation ends, then counts down to the next
        main.findViewById(R.id.pocket_button).performClick();
        Dialog bag = awaitDialog(R.id.lottieAnimationView);
        await(() -> {
            idleFor(1);
            return !bag.isShowing();
        });
        closeReward(R.id.rollingView, R.id.dialog_close);
        await(() -> text(R.id.interval).startsWith("看资讯 "));
        // a bubble pays after its video, then hides until its wait is over
        View bubble = main.findViewById(R.id.floatQiPaoHongBao);
        await(() -> bubble.getVisibility() == View.VISIBLE);
        bubble.performClick();
        click(awaitDialog(R.id.open), R.id.open);
        closeReward(R.id.rollingView, R.id.dialog_close);
        await(() -> bubble.getVisibility() == View.INVISIBLE);
        // news channels switch the page the WebView shows
        ViewGroup label = main.findViewById(R.id.label);
        await(() -> label.getChildCount() > 2);
        label.getChildAt(2).performClick();
        assertTrue(shadowOf((WebView) main.findViewById(R.id.webViewPlaceholder)).getLastLoadedUrl().contains("channel=2&"));
    }

    @Test
    public void homeSdkFragmentPaysStepPacketAndReadingRing() {
        login();
        AppConfig.useSdk = true;
        AppConfig.newsCustomRender = true;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> AppConfig.userInfo != null && text(R.id.totalMoeny).equals(String.valueOf(AppConfig.userInfo.get("point"))));
        await(() -> text(R.id.step_total_txt).equals("2500"));
        // the registration reward, the sign-in reminder declined, and the rain, whose close the server takes
        click(awaitDialog(R.id.cover), R.id.open);
        click(awaitDialog(R.id.point_unit), R.id.close_btn);
        click(awaitDialog(R.id.sign_bottom_dialog_vertical_rolling_text_view), R.id.close_btn);
        idleFor(3);
        Dialog rain = awaitDialog(R.id.cover);
        click(rain, R.id.close_btn);
        await(() -> !rain.isShowing() && text(R.id.red_envelope_txt).matches("0[45]:\\d\\d"));
        // a reached step packet pays once; its dialog closes on opening
        ViewGroup row = main.findViewById(R.id.step_footstep_layout);
        await(() -> row.getChildCount() == 6);
        row.getChildAt(1).performClick();
        click(awaitDialog(R.id.cover), R.id.close_btn);
        assertFalse(AppConfig.dialogShowing);
        row.getChildAt(1).performClick();
        Dialog packet = awaitDialog(R.id.cover);
        click(packet, R.id.open);
        assertFalse(packet.isShowing());
        closeReward(R.id.sign_bottom_dialog_vertical_rolling_text_view, R.id.close_btn);
        await(() -> String.valueOf(row.getChildAt(1).getTag()).startsWith("2_2_"));
        // an article from the natively drawn feed opens its landing page, where the coin widget's ring pays
        ListView list = ((RefreshAndLoadMoreView) main.findViewById(R.id.refresh_listview)).getListView();
        await(() -> list.getCount() > 0);
        // a text-only item is drawn with the one-picture row
        View textOnly = list.getAdapter().getView(6, null, list);
        assertEquals("资讯 1022 第7条", String.valueOf(((TextView) textOnly.findViewById(R.id.news_title)).getText()));
        list.getAdapter().getView(0, null, list).performClick();
        Activity page = Robolectric.buildActivity(AppActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        await(() -> page.findViewById(R.id.circullar_progress_view) != null && page.findViewById(R.id.weblook_point_txt).getVisibility() == View.VISIBLE);
        await(() -> {
            idleFor(1);
            return "金币+10".equals(String.valueOf(((TextView) page.findViewById(R.id.weblook_math_coin_txt)).getText()));
        });
        // a channel with nothing to show empties the list
        ((ViewGroup) main.findViewById(R.id.top_channel_layout)).getChildAt(1).performClick();
        await(() -> list.getCount() == 0);
    }

    @Test
    public void homeSdkFeedViewSwitchesChannelsInPlace() {
        AppConfig.useSdk = true;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup feed = main.findViewById(R.id.cpu_ad_view), channels = main.findViewById(R.id.top_channel_layout);
        await(() -> channels.getChildCount() > 1 && feed.getChildCount() == 1);
        channels.getChildAt(1).performClick();
        assertEquals(1, feed.getChildCount());
    }

    @Test
    public void loggedOutEntriesOpenLogin() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> text(R.id.totalJinBi).equals("-"));
        main.findViewById(R.id.tiQianTiXian).performClick();
        assertEquals(WxLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
