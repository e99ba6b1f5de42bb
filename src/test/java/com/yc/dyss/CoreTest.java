package com.yc.dyss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.util.ArrayMap;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;
import com.yc.dyss.config.AppConfig;
import com.yc.dyss.net.HttpRequest;
import com.yc.dyss.net.RequestCallback;
import com.yc.dyss.view.dialog.RewardDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private HttpServer server;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
        System.clearProperty("api.base");
        AppConfig.accessToken = "";
    }

    // answers every request with the given status and body, echoing method, token and form body
    private void serve(int status, String body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String in = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
            byte[] out = body.replace("$echo", ex.getRequestMethod() + " " + ex.getRequestURI() + " " + auth + " " + in)
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        System.setProperty("api.base", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @Test
    public void successDeliversTypedMap() throws Exception {
        serve(200, "{\"echo\":\"$echo\",\"n\":3,\"big\":12345678901,\"d\":0.5,\"jine\":\"0.3\",\"ok\":true,"
                + "\"items\":[{\"id\":1}],\"obj\":{\"k\":null}}");
        AppConfig.accessToken = "tok";
        AtomicReference<ArrayMap<String, Object>> got = new AtomicReference<>();
        new HttpRequest(ctx, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                got.set(data);
            }
        }).request("https://app.example/api/v2/x?a=1", "b=2&c=x y");
        TestSupport.await(() -> got.get() != null);
        ArrayMap<String, Object> m = got.get();
        assertEquals("POST /api/v2/x?a=1 Bearer tok b=2&c=x y", m.get("echo"));
        assertEquals(3, m.get("n"));
        assertEquals(12345678901L, m.get("big"));
        assertEquals(0.5, m.get("d"));
        assertEquals("0.3", m.get("jine"));
        assertEquals(true, m.get("ok"));
        ArrayList<?> items = (ArrayList<?>) m.get("items");
        assertEquals(1, ((ArrayMap<?, ?>) items.get(0)).get("id"));
        assertTrue(((ArrayMap<?, ?>) m.get("obj")).containsKey("k"));
    }

    @Test
    public void serverErrorToastsMessage() throws Exception {
        serve(400, "{\"code\":40001,\"message\":\"金币不足\",\"details\":{}}");
        AtomicReference<ArrayMap<String, Object>> got = new AtomicReference<>();
        new HttpRequest(ctx, new RequestCallback() {
            @Override
            public void onFailure(ArrayMap<String, Object> data, Context context) {
                super.onFailure(data, context);
                got.set(data);
            }
        }, "GET").request("https://app.example/api/v2/y", null);
        TestSupport.await(() -> got.get() != null);
        assertEquals(40001, got.get().get("code"));
        assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noServerCallsOnError() throws Exception {
        serve(200, "{}");
        server.stop(0);
        server = null;
        boolean[] failed = {false};
        new HttpRequest(ctx, new RequestCallback() {
            @Override
            public void onError() {
                failed[0] = true;
            }
        }, "GET").request("https://app.example/api/v2/z", null);
        TestSupport.await(() -> failed[0]);
    }

    @Test
    public void rewardDialogShowsValuesAndReportsClose() {
        boolean[] closed = {false};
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
        d.findViewById(R.id.reward_close).performClick();
        TestSupport.await(() -> closed[0]);
    }
}
