package com.yc.dyss.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.yc.dyss.R;
import com.yc.dyss.config.AppConfig;
import com.yc.dyss.storage.LocalStore;
import com.yc.dyss.util.StepCounter;
import com.yc.dyss.view.MainActivity;
import com.yc.dyss.view.WxLoginActivity;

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
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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
        AppConfig.dialogShowing = false;
        AppConfig.rainDialogShown = false;
        AppConfig.userInfo = null;
        AppConfig.stepRedEnvData = null;
        AppConfig.isLoggedIn = false;
        AppConfig.accessToken = "";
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

    // frames need the clock to move while the choreographer is paused; a busy machine needs time
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met within 30 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private String text(int id) {
        return String.valueOf(((TextView) main.findViewById(id)).getText());
    }

    private Dialog awaitDialog(int id) {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    private void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void closeReward() {
        click(awaitDialog(R.id.reward_ok), R.id.reward_ok);
    }

    @Test
    public void homeFragmentPaysEachRewardOnce() {
        login();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> text(R.id.totalJinBi).equals(String.valueOf(AppConfig.userInfo.get("point"))));
        await(() -> text(R.id.walkcount).equals("2500"));
        // registration reward, then the sign-in reminder
        click(awaitDialog(R.id.open), R.id.open);
        Dialog reg = awaitDialog(R.id.unit);
        assertEquals("0.30", String.valueOf(((TextView) reg.findViewById(2131231352)).getText()));
        click(reg, 2131231093);
        Dialog sign = awaitDialog(R.id.rollingView);
        click(sign, 2131231093);
        // the rain: its box plays for 2 s, then the claim dialog; paid once, then the countdown
        idleFor(3);
        click(awaitDialog(R.id.open), R.id.open);
        Dialog rain = awaitDialog(R.id.toast);
        assertEquals("+50", String.valueOf(((TextView) rain.findViewById(2131231352)).getText()));
        click(rain, 2131231093);
        await(() -> text(2131231247).matches("0[45]:\\d\\d"));
        // a step envelope reached by the steps pays once, then reads as taken
        ViewGroup row = main.findViewById(R.id.hongbao);
        await(() -> row.getChildCount() == 6);
        row.getChildAt(1).performClick();
        click(awaitDialog(R.id.open), R.id.open);
        closeReward();
        await(() -> String.valueOf(row.getChildAt(1).getTag()).startsWith("2_2_"));
        row.getChildAt(1).performClick();
        assertEquals("该红包已领~", ShadowToast.getTextOfLatestToast());
        // the lucky bag opens once its animation ends, then counts down to the next
        main.findViewById(2131231217).performClick();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.reward_ok) != null);
        closeReward();
        await(() -> text(R.id.interval).startsWith("看资讯 "));
        // a bubble pays after its video, then hides until its wait is over
        View bubble = main.findViewById(R.id.floatQiPaoHongBao);
        await(() -> bubble.getVisibility() == View.VISIBLE);
        bubble.performClick();
        click(awaitDialog(R.id.open), R.id.open);
        closeReward();
        await(() -> bubble.getVisibility() == View.INVISIBLE);
        // news channels switch the page the WebView shows
        ViewGroup label = main.findViewById(R.id.label);
        await(() -> label.getChildCount() > 2);
        label.getChildAt(2).performClick();
        assertTrue(shadowOf((WebView) main.findViewById(R.id.webViewPlaceholder)).getLastLoadedUrl().contains("channel=2&"));
    }

    @Test
    public void loggedOutEntriesOpenLogin() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> text(R.id.totalJinBi).equals("-"));
        main.findViewById(R.id.tiQianTiXian).performClick();
        assertEquals(WxLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
