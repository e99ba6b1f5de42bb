package com.yc.dyss.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yc.dyss.R;
import com.yc.dyss.config.AppConfig;
import com.yc.dyss.storage.LocalStore;
import com.yc.dyss.update.UpdateChecker;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** Shared steps of the task-centre tests: login, dialogs, the ad box, installs. */
public class TaskSteps {
    public static final String PKG = "com.example.game";

    /** Logs a new user in the way the login code does (token, flags, profile). */
    public static void login(StubServer server, String phone) {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.accessToken = server.newUser(phone);
        LocalStore.getInstance(app).put("access_token", AppConfig.accessToken);
        AppConfig.isLoggedIn = AppConfig.loginSuccess = true;
        new UpdateChecker(app).update();
        await(() -> AppConfig.userInfo != null);
    }

    /** Waits for the task row with this title in the list view content, and returns it. */
    public static View row(View content, String title) {
        View[] found = new View[1];
        await(() -> {
            ViewGroup list = (ViewGroup) content;
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(R.id.title);
                if (title.equals(t.getText().toString())) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The activity the screen starts next, waited for (some rows ask the server first). */
    public static Intent started(Activity screen) {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Taps each row, by title, and checks the activity it starts: {title, class} pairs. */
    public static void assertOpens(Activity screen, View content, Object[][] opens) {
        for (Object[] o : opens) {
            row(content, (String) o[0]).performClick();
            assertEquals(((Class<?>) o[1]).getName(), started(screen).getComponent().getClassName());
        }
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The newest showing dialog with this view visible (other screens may show theirs too). */
    public static Dialog with(int id) {
        java.util.List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--)
            if (all.get(i).isShowing() && visible(all.get(i).findViewById(id))) return all.get(i);
        return null;
    }

    public static boolean shows(int id) {
        return with(id) != null;
    }

    /** The view and all its parents are VISIBLE (isShown needs a drawn frame). */
    public static boolean visible(View v) {
        for (Object p = v; p instanceof View; p = ((View) p).getParent())
            if (((View) p).getVisibility() != View.VISIBLE) return false;
        return v != null;
    }

    public static String text(int id) {
        return ((TextView) with(id).findViewById(id)).getText().toString();
    }

    public static void click(int id) {
        with(id).findViewById(id).performClick();
    }

    /** Waits with the clock moving, so frames run while the choreographer is paused. */
    public static void await(BooleanSupplier until) {
        long end = System.currentTimeMillis() + 30000;
        while (!until.getAsBoolean()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Runs main-looper tasks one at a time with a pause between, so HTTP answers land between ad
     * steps; the clock moves a frame each time, so drawing lifts the barriers that hold posted tasks.
     */
    public static void step(BooleanSupplier until) {
        long end = System.currentTimeMillis() + 15000;
        while (!until.getAsBoolean()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** The ad stand-in's reward-video box, while it shows (an interstitial may show beside it). */
    public static View adBox() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing()) continue;
            View v = ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
            if (v instanceof TextView && ((TextView) v).getText().toString().equals("广告 激励视频")) return v;
        }
        return null;
    }

    /** Makes PKG launchable, then reports it installed. */
    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = PKG;
        ri.activityInfo.name = PKG + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PKG), ri);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
    }

    public static boolean registered(Class<?> receiver) {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> receiver.isInstance(w.broadcastReceiver));
    }
}
