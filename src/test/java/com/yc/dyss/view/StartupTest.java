/*
 * Walks SplashActivity through first-run consent, runtime permissions and the bootstrap request
 * against the stub server, with each path ending in MainActivity. The helper leave advances the
 * main looper's clock so delayed splash steps run, then returns the intent of the screen the
 * activity opened. The helper click runs the tasks a dialog click posts. Further tests cover a
 * denied-permission rationale, a failed bootstrap retried from SplashErrorActivity, and bootstrap
 * answers with a fractional or missing font size.
 */
package com.yc.dyss.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.yc.dyss.R;
import com.yc.dyss.TestSupport;
import com.yc.dyss.config.AppConfig;
import com.yc.dyss.storage.LocalStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.SignSeed;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * These are the four permissions answered in the tests. answerPermissions passes one result
     * per entry, in this order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACTIVITY_RECOGNITION};
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // idles the main looper with the clock running until the activity leaves; returns the screen it opened
    static Intent leave(Activity activity) {
        TestSupport.await(() -> {
            // Moving the paused looper's clock 200 ms on each poll lets the splash's delayed steps
            // fire. Without that, time would stand still and a delayed start would never run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return activity.isFinishing();
        });
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // started screen or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void click(Dialog dialog, int id) {
        dialog.getWindow().findViewById(id).performClick();
        // idle runs what the click posted, such as dismissing one dialog and showing the next,
        // before the test reads the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answerPermissions(SplashActivity splash, int result) {
        // The permission window only appears after consent, so the answer waits for it.
        TestSupport.await(() -> splash.findViewById(R.id.permissionWindow).getVisibility() == View.VISIBLE);
        // A result of 0 is PackageManager.PERMISSION_GRANTED. Only then are the permissions
        // granted on the shadow application, so later permission checks agree with the result
        // passed in. A result of -1 leaves them denied.
        if (result == 0) shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Request code 1 is the one the splash is expected to use, with one result for each of the
        // four permissions.
        splash.onRequestPermissionsResult(1, PERMISSIONS, new int[]{result, result, result, result});
    }

    @Test
    public void consentThenMainAndNoConsentNextTime() {
        // It is set to true first, so the later assertFalse shows the bootstrap answer turned it
        // off.
        AppConfig.useSdk = true;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        // the 用户协议 link opens the browser on the licence; back leaves through the page history
        TextView text = privacy.getWindow().findViewById(R.id.conent2);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        Intent web = shadowOf(splash).getNextStartedActivity();
        WebActivity browser = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        WebView page = browser.findViewById(R.id.webwebwebweb);
        assertEquals("https://app.example/license", shadowOf(page).getLastLoadedUrl());
        assertEquals("用户协议", ((TextView) browser.findViewById(R.id.name)).getText().toString());
        shadowOf(page).pushEntryToHistory("https://app.example/license");
        shadowOf(page).pushEntryToHistory("https://app.example/privacy");
        // With two pages in the history, back goes to the previous page instead of finishing. Only
        // the back button then finishes the screen.
        browser.onBackPressed();
        assertEquals("https://app.example/license", page.getUrl());
        browser.findViewById(R.id.back).performClick();
        assertTrue(browser.isFinishing());

        // Cancel replaces the privacy dialog with an exit dialog. That dialog's ok brings up a new
        // privacy dialog, which is read again below.
        click(privacy, R.id.txtCancel);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(!privacy.isShowing() && exit.isShowing());
        click(exit, R.id.ok);
        privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        click(privacy, R.id.ok);
        // Accepting persists hasshowxieyi as "1". The other tests preset the same flag to skip
        // consent.
        assertEquals("1", LocalStore.getInstance(splash).get("hasshowxieyi"));
        answerPermissions(splash, 0);
        assertEquals(MainActivity.class.getName(), leave(splash).getComponent().getClassName());
        assertFalse(AppConfig.useSdk);
        // on the way the splash ad showed and was reported, and the ad config was loaded
        TestSupport.await(() -> server.counter("showed:10003") == 1);
        assertTrue(AppConfig.adEnabled);

        // On the second start the stored flag skips consent, so the number of dialogs ever shown
        // must stay the same.
        int dialogs = ShadowDialog.getShownDialogs().size();
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), leave(again).getComponent().getClassName());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void deniedPermissionsShowRationaleAndContinue() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        click(ShadowDialog.getLatestDialog(), R.id.ok);
        // A result of -1 denies all four. The splash then shows a rationale dialog, and its phone
        // and step views must be visible.
        answerPermissions(splash, -1);
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, rationale.getWindow().findViewById(R.id.phone).getVisibility());
        assertEquals(View.VISIBLE, rationale.getWindow().findViewById(R.id.step).getVisibility());
        click(rationale, R.id.txtCancel);
        assertEquals(MainActivity.class.getName(), leave(splash).getComponent().getClassName());
    }

    @Test
    public void failedBootstrapRetriesIntoMain() {
        // Consent and permissions are preset, so the splash goes straight to the bootstrap
        // request.
        LocalStore.getInstance(RuntimeEnvironment.getApplication()).put("hasshowxieyi", "1");
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // With the server stopped, the bootstrap request fails and the splash leaves for
        // SplashErrorActivity.
        server.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent error = leave(splash);
        assertEquals(SplashErrorActivity.class.getName(), error.getComponent().getClassName());

        // The server is restarted before the retry, so the error screen's request succeeds.
        server = StubServer.start();
        SplashErrorActivity retry = Robolectric.buildActivity(SplashErrorActivity.class, error).setup().get();
        retry.findViewById(R.id.btn).performClick();
        assertEquals(MainActivity.class.getName(), leave(retry).getComponent().getClassName());
    }

    @Test
    public void bootstrapWithoutAWholeFontSizeStillEntersMain() {
        LocalStore.getInstance(RuntimeEnvironment.getApplication()).put("hasshowxieyi", "1");
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // SignSeed.answer overrides the bootstrap reply with these key/value pairs. A font_size of
        // 15.5 is expected to land in AppConfig.fontSize as 15, with the fraction dropped.
        SignSeed.answer(server, "POST", "/api/v2/app/bootstrap", "usesdk", false, "font_size", 15.5);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), leave(splash).getComponent().getClassName());
        assertEquals(15, AppConfig.fontSize);
        // the retry screen reads the same answer, here without the key
        SignSeed.answer(server, "POST", "/api/v2/app/bootstrap", "usesdk", false);
        // The retry screen is built here without the error intent. With font_size absent from the
        // answer, fontSize is expected to become 0.
        SplashErrorActivity retry = Robolectric.buildActivity(SplashErrorActivity.class).setup().get();
        retry.findViewById(R.id.btn).performClick();
        assertEquals(MainActivity.class.getName(), leave(retry).getComponent().getClassName());
        assertEquals(0, AppConfig.fontSize);
    }
}
