/*
 * Robolectric tests of requests, the profile refresh, the reward dialog and tab switching, each
 * run against a fresh StubServer. Callbacks put their results into AtomicReference or one-element
 * arrays, and TestSupport.await polls these while idling the main looper. tearDown stops the
 * server if a test has not already done so, then resets the static AppConfig login state and the
 * api.base property so tests do not affect one another.
 */
package com.yc.dyss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.util.ArrayMap;
import android.widget.TextView;

import com.yc.dyss.config.AppConfig;
import com.yc.dyss.net.HttpRequest;
import com.yc.dyss.net.RequestCallback;
import com.yc.dyss.storage.LocalStore;
import com.yc.dyss.update.UpdateChecker;
import com.yc.dyss.view.dialog.RewardDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Fragment;

import com.yc.dyss.view.MainActivity;
import com.yc.dyss.view.fragment.HomeFragment;
import com.yc.dyss.view.fragment.SVideoSdkFragment;
import com.yc.dyss.view.fragment.TaskFragment;

import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private StubServer server;
    /**
     * The Robolectric application context, shared by the network and storage calls.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
        System.clearProperty("api.base");
        AppConfig.accessToken = "";
        AppConfig.userInfo = null;
        AppConfig.isLoggedIn = false;
    }

    @Test
    public void profileRefreshFillsUserInfo() {
        // The value returned by newUser is stored as the access token, so the profile request
        // below runs as that user.
        LocalStore.getInstance(ctx).put("access_token", server.newUser("13800000001"));
        AtomicReference<ArrayMap<String, Object>> got = new AtomicReference<>();
        new UpdateChecker(ctx, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                got.set(data);
            }
        }).update();
        TestSupport.await(() -> got.get() != null);
        // UpdateChecker must hand the callback the same map it stored in AppConfig.userInfo, and
        // it must set the logged-in flag.
        assertTrue(AppConfig.userInfo == got.get() && AppConfig.isLoggedIn);
        // Response values keep distinct types: point arrives as an Integer and balance as a
        // String.
        assertTrue(got.get().get("point") instanceof Integer);
        assertTrue(got.get().get("balance") instanceof String);
    }

    @Test
    public void serverErrorToastsMessage() {
        AtomicReference<ArrayMap<String, Object>> got = new AtomicReference<>();
        new HttpRequest(ctx, new RequestCallback() {
            @Override
            public void onFailure(ArrayMap<String, Object> data, Context context) {
                // Calling super keeps the default failure handling, which the toast assertion
                // below depends on.
                super.onFailure(data, context);
                got.set(data);
            }
        }, "GET").request(UpdateChecker.PROFILE_URL, null);
        TestSupport.await(() -> got.get() != null);
        // With no token stored, the profile request is rejected with code 40100, and the base
        // onFailure shows the matching message as a toast.
        assertEquals(40100, got.get().get("code"));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noServerCallsOnError() {
        // Stopping the server first makes the request fail to connect, which must reach onError
        // rather than onFailure.
        server.stop();
        server = null;
        boolean[] failed = {false};
        new HttpRequest(ctx, new RequestCallback() {
            @Override
            public void onError() {
                failed[0] = true;
            }
        }, "GET").request(UpdateChecker.PROFILE_URL, null);
        // The test passes once onError runs; otherwise await fails it after 15 s.
        TestSupport.await(() -> failed[0]);
    }

    @Test
    public void rewardDialogShowsValuesAndReportsClose() {
        boolean[] closed = {false};
        // Arguments in order: 0 for double, 120 coins, 1.5 fragments, 2 coupons, an empty ticket
        // and the title. The assertions below show how each is formatted.
        RewardDialog.getInstance().show(ctx, 0, 120, 1.5f, 2, "", "签到成功", new RewardDialog.RewardDialogListener() {
            @Override
            public void onDismiss() {
                closed[0] = true;
            }
        });
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("签到成功", ((TextView) d.findViewById(R.id.reward_title)).getText().toString());
        assertEquals("+120金币", ((TextView) d.findViewById(R.id.reward_coin)).getText().toString());
        assertEquals("+2张提现券", ((TextView) d.findViewById(R.id.reward_coupon)).getText().toString());
        assertEquals("+1.5碎片", ((TextView) d.findViewById(R.id.reward_fragment)).getText().toString());
        // The close click must reach the listener's onDismiss, which may happen in a later looper
        // step, hence await.
        d.findViewById(R.id.reward_close).performClick();
        TestSupport.await(() -> closed[0]);
    }

    @Test
    public void tabsSwitchByTapAndStaticCalls() {
        // setup runs MainActivity through resume, so its first tab is already showing.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment home = shown(main);
        assertTrue(home instanceof HomeFragment);
        main.findViewById(R.id.tab_task).performClick();
        assertTrue(shown(main) instanceof TaskFragment);
        // The static selectors act on the running MainActivity without a reference to it.
        MainActivity.selectTab(2);
        assertTrue(shown(main) instanceof SVideoSdkFragment);
        MainActivity.selectTabWithReload(0, true);
        // Reloading with true puts a new HomeFragment instance in place instead of showing the old
        // one again.
        assertTrue(shown(main) instanceof HomeFragment && shown(main) != home);
        Fragment task = null;
        for (Fragment f : main.getFragmentManager().getFragments()) if (f instanceof TaskFragment) task = f;
        // openTaskTab likewise rebuilds the task tab and marks its tab button selected.
        MainActivity.openTaskTab(6);
        assertTrue(shown(main) instanceof TaskFragment && shown(main) != task);
        assertTrue(main.findViewById(R.id.tab_task).isSelected());
    }

    /**
     * Returns the single visible fragment and fails if more than one is visible at once.
     */
    private static Fragment shown(MainActivity main) {
        Fragment shown = null;
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                assertTrue(shown == null);
                shown = f;
            }
        }
        return shown;
    }
}
