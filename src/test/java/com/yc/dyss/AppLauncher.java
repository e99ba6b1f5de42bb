/*
 * Robolectric run that drives the app from its launcher activity to MainActivity against a local
 * StubServer. Each loop pass idles the main looper, answers a newly shown dialog through its
 * R.id.ok view, and builds the next activity the app asked to start. report lists the visible
 * texts of a screen and renders its view tree. The loop stops once MainActivity has been reported
 * or after 30 seconds.
 */
package com.yc.dyss;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the stand-in server on loopback and the app from its launcher under
 * Robolectric, through the real start-up to MainActivity. It plays the host's part only: it starts the
 * activities the app asks for, grants what the system would grant, and presses the consent dialog's agree
 * button the first time, as the user does. Prints each screen reached and saves a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /**
     * Relative to the working directory; created before the first report.
     */
    private final File dir = new File("target/screens");
    private int shot;

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so start-up permission checks pass without a system prompt.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.ACTIVITY_RECOGNITION);
        dir.mkdirs();
        // The launcher intent's resolved activity name tells start which class to build, as a home
        // screen launch would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        Activity current = start(launch, info.activityInfo.name);
        report(current.getClass().getSimpleName(), current.getWindow().getDecorView());
        Dialog shown = null;
        // A 30-second budget for reaching MainActivity. If it runs out, the loop simply ends and
        // the test does not fail.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // shown remembers the last handled dialog, so the same one is neither reported nor
            // clicked again on later passes.
            if (dialog != null && dialog.isShowing() && dialog != shown) {
                shown = dialog;
                report(current.getClass().getSimpleName() + " dialog", dialog.getWindow().getDecorView());
                View ok = dialog.findViewById(R.id.ok);
                // Dialogs without an R.id.ok view are only reported, not answered.
                if (ok != null) ok.performClick();
            }
            // Robolectric records started intents instead of launching them, so each one is taken
            // here and built by start.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = start(next, next.getComponent().getClassName());
                if (!current.getClass().getSimpleName().equals("MainActivity")) {
                    report(current.getClass().getSimpleName(), current.getWindow().getDecorView());
                } else {
                    // MainActivity gets about two seconds of idling in 100 ms steps, so its
                    // content can load before the final report.
                    for (int i = 0; i < 20; i++) {
                        shadowOf(Looper.getMainLooper()).idle();
                        Thread.sleep(100);
                    }
                    report("MainActivity", current.getWindow().getDecorView());
                    break;
                }
            }
            Thread.sleep(100);
        }
        server.stop();
    }

    private Activity start(Intent intent, String name) throws Exception {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        // setup drives the activity through create, start, post-create, resume and visible, so it
        // is on screen when returned.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void report(String screen, View root) throws Exception {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("Screen: " + screen + "  " + texts);
        // A view that has not been laid out yet gets a fixed 1080x1920 measure and layout, so the
        // bitmap has a nonzero size.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Spaces become hyphens, so the third report, of "MainActivity dialog", is saved as
        // 03-MainActivity-dialog.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shot, screen.replace(' ', '-')));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, List<String> texts) {
        // An invisible view cuts off its whole subtree, so only on-screen text is listed, in
        // depth-first order.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
