/*
 * Tests the two login routes out of WxLoginActivity, WeChat and phone, against the stub server.
 * setUp clears the static login state in AppConfig and builds the login screen through a
 * controller. Each route ends in assertLoggedIn, which waits for the profile and checks the
 * persisted token. It also checks that the login screen finishes with RESULT_OK once it is
 * resumed.
 */
package com.yc.dyss.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.yc.dyss.R;
import com.yc.dyss.TestSupport;
import com.yc.dyss.config.AppConfig;
import com.yc.dyss.storage.LocalStore;
import com.yc.dyss.view.activity.PhoneLoginActivity;
import com.yc.dyss.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private StubServer server;
    private ActivityController<WxLoginActivity> controller;
    private WxLoginActivity login;

    @Before
    public void setUp() {
        server = StubServer.start();
        // AppConfig fields are static and survive between tests, so they are reset here. With
        // agreedPolicy false, the first WeChat tap must raise the agreement dialog.
        AppConfig.isLoggedIn = AppConfig.loginSuccess = AppConfig.agreedPolicy = false;
        AppConfig.accessToken = "";
        AppConfig.userInfo = null;
        controller = Robolectric.buildActivity(WxLoginActivity.class).setup();
        login = controller.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void assertLoggedIn() {
        // The profile arrives asynchronously, so it is polled first. Only then are the flag and
        // the token stored under access_token compared.
        TestSupport.await(() -> AppConfig.userInfo != null);
        assertTrue(AppConfig.isLoggedIn);
        assertEquals(AppConfig.accessToken, LocalStore.getInstance(login).get("access_token"));
        // The pause and resume stand in for returning from the WeChat or phone screen. After it,
        // the login screen is expected to finish with RESULT_OK.
        controller.pause().resume();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void uncheckedAgreementStopsThenWechatLogin() {
        login.findViewById(R.id.wx_login).performClick();
        Dialog agree = ShadowDialog.getLatestDialog();
        assertTrue(agree.isShowing());
        // With the agreement unchecked, the tap only raises the dialog; no activity has been
        // started yet.
        assertNull(shadowOf(login).peekNextStartedActivity());

        agree.getWindow().findViewById(R.id.ok).performClick();
        Intent wechat = shadowOf(login).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wechat.getComponent().getClassName());
        // WXEntryActivity is built from the exact intent the login screen started, so it receives
        // whatever extras that screen put in.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, wechat).setup().get();
        TestSupport.await(entry::isFinishing);
        assertLoggedIn();
    }

    @Test
    public void phoneLogin() {
        login.findViewById(R.id.other_login).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.startup_phone).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class, intent).setup().get();
        ((EditText) phone.findViewById(R.id.phone)).setText("13800000000");
        phone.findViewById(R.id.login).performClick();
        // The phone screen is expected to finish itself once the server answers the login, before
        // the shared checks run.
        TestSupport.await(phone::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
        assertLoggedIn();
    }
}
