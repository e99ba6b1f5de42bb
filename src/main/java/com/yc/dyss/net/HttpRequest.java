/*
 * Runs each request on a shared background pool and parses the body into ArrayMap and ArrayList.
 * It then posts exactly one callback to the main thread, unless the callback is null. The outcome
 * is onError when no JSON object was read, onSuccess for a 2xx code, and onFailure for any other
 * code. Every request carries AppConfig.accessToken as a Bearer header when it is set, and rebase
 * can redirect all URLs to another server.
 */
package com.yc.dyss.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import com.yc.dyss.config.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpRequest {
    /**
     * The cached pool adds threads as requests overlap; daemon threads do not keep the runtime
     * alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "http");
        t.setDaemon(true);
        return t;
    });
    /**
     * Posting through this handler is what puts every callback on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final RequestCallback callback;
    private final String method;

    public HttpRequest(Context context, RequestCallback callback) {
        // Requests default to POST.
        this(context, callback, "POST");
    }

    public HttpRequest(Context context, RequestCallback callback, String method) {
        this.context = context;
        this.callback = callback;
        this.method = method;
    }

    public void request(String url, String params) {
        // 15 s applies separately to the connect and the read.
        requestWithTimeout(url, params, "15000");
    }

    public void requestWithTimeout(String url, String params, String timeoutMs) {
        // A non-numeric timeout throws on the caller's thread, before anything is queued.
        int timeout = Integer.parseInt(timeoutMs);
        EXECUTOR.execute(() -> run(url, params, timeout));
    }

    private void run(String url, String params, int timeout) {
        // Stays -1 if the request fails before a response, but the map is then null anyway and the
        // outcome is onError.
        int code = -1;
        ArrayMap<String, Object> map = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(rebase(url)).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(method);
            // The token is read when the request runs, so a login after construction is still
            // picked up.
            if (AppConfig.accessToken != null && !AppConfig.accessToken.isEmpty()) {
                conn.setRequestProperty("Authorization", "Bearer " + AppConfig.accessToken);
            }
            // Only an exact "POST" writes the body; for GET the params argument is ignored.
            if ("POST".equals(method)) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write((params == null ? "" : params).getBytes(StandardCharsets.UTF_8));
                }
            }
            code = conn.getResponseCode();
            // For codes of 400 and above, the error stream holds the server's error JSON for
            // onFailure; a missing stream reads as an empty body.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = in == null ? "" : read(in);
            conn.disconnect();
            // An empty or malformed body throws, and a JSON array or plain value leaves map null;
            // both end in onError.
            Object json = new JSONTokener(body).nextValue();
            if (json instanceof JSONObject) map = toMap((JSONObject) json);
        } catch (Exception e) {
            map = null;
        }
        // With a null callback, nothing is posted.
        if (callback == null) return;
        final ArrayMap<String, Object> data = map;
        // Only 200–299 count as success; any other code whose body is a JSON object goes to
        // onFailure.
        final boolean ok = code >= 200 && code < 300;
        MAIN.post(() -> {
            if (data == null) callback.onError();
            else if (ok) callback.onSuccess(data);
            else callback.onFailure(data, context);
        });
    }

    // with -Dapi.base=http://host:port every URL goes to that server
    static String rebase(String url) {
        String base = System.getProperty("api.base");
        if (base == null || base.isEmpty()) return url;
        int start = url.indexOf("://");
        int path = start < 0 ? -1 : url.indexOf('/', start + 3);
        String rest = path < 0 ? "" : url.substring(path);
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + rest;
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        in.close();
        // Always decoded as UTF-8, whatever charset the response declares.
        return out.toString("UTF-8");
    }

    private static ArrayMap<String, Object> toMap(JSONObject o) throws JSONException {
        ArrayMap<String, Object> map = new ArrayMap<>();
        Iterator<String> keys = o.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            // Nested objects and arrays are converted recursively, so the callbacks see only
            // ArrayMap, ArrayList and plain values.
            map.put(k, convert(o.get(k)));
        }
        return map;
    }

    private static Object convert(Object v) throws JSONException {
        if (v instanceof JSONObject) return toMap((JSONObject) v);
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) list.add(convert(a.get(i)));
            return list;
        }
        // JSON null becomes Java null, so such a key passes containsKey while get returns null.
        if (v == JSONObject.NULL) return null;
        return v;
    }
}
