// Stand-in for the app's backend (app.example, api.app.example, api.example, api.reward-app.example,
// api.server.example, api.service.example, api.adserver.example): routes by path only, keeps all state
// in memory. Started in-process by tests (start()) or by main(port).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class StubServer {
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static final class ApiError extends RuntimeException {
        final int status, code;
        final Object details;

        ApiError(int status, int code, String message, Object details) {
            super(message);
            this.status = status;
            this.code = code;
            this.details = details;
        }

        ApiError(int code, String message) {
            this(400, code, message, null);
        }
    }

    final class Req {
        final String method, path, body;
        final Map<String, String> query, form;
        final User user;

        Req(String method, String path, Map<String, String> query, String body, User user) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.form = Json.form(body);
            this.user = user;
        }

        String p(String k) {
            String v = form.get(k);
            return v != null ? v : query.get(k);
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(p(k).trim());
            } catch (Exception e) {
                return def;
            }
        }

        User user() {
            if (user == null) throw new ApiError(401, 40100, "请先登录", null);
            user.daily();
            return user;
        }

        /** The caller, or a fresh guest whose state is never kept (reads only). */
        User userOrGuest() {
            return user != null ? user() : new User(StubServer.this, "", "");
        }
    }

    final SecureRandom random = new SecureRandom();
    final Map<String, User> byToken = new HashMap<>(), byPhone = new HashMap<>(), byOpenid = new HashMap<>();
    final Set<String> usedCodes = new HashSet<>();
    /** The AnyThink app key of the ad config the app loads at start. */
    final String adAppKey = "a" + Long.toHexString(random.nextLong());
    private final Map<String, Integer> counters = new HashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer http;

    public static StubServer start() {
        StubServer s = start(0);
        System.setProperty("api.base", "http://127.0.0.1:" + s.port());
        return s;
    }

    static StubServer start(int port) {
        StubServer s = new StubServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Users.register(s);
        Ads.register(s);
        Home.register(s);
        SignAndCash.register(s);
        Tasks.register(s);
        s.http.createContext("/", s::serve);
        s.http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stub server on http://127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public synchronized String newUser(String phone) {
        User u = byPhone.get(phone);
        if (u == null) u = addUser(phone, null);
        return u.token;
    }

    public synchronized int counter(String name) {
        return counters.getOrDefault(name, 0);
    }

    synchronized void count(String name) {
        counters.merge(name, 1, Integer::sum);
    }

    User addUser(String phone, String openid) {
        User u = new User(this, hex(16), "u" + (100000 + byToken.size()));
        u.phone = phone;
        u.openid = openid;
        byToken.put(u.token, u);
        if (phone != null) byPhone.put(phone, u);
        if (openid != null) byOpenid.put(openid, u);
        return u;
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    void on(String method, String path, Handler h) {
        routes.put(method + " " + path, h);
    }

    private void serve(HttpExchange ex) {
        int status = 200;
        Object out;
        try {
            String method = ex.getRequestMethod().toUpperCase();
            String uri = ex.getRequestURI().toString();
            if (uri.matches("^[a-zA-Z]+://.*")) uri = uri.substring(Math.max(0, uri.indexOf('/', uri.indexOf("://") + 3)));
            int q = uri.indexOf('?');
            String path = (q < 0 ? uri : uri.substring(0, q)).replaceAll("/+", "/"), query = q < 0 ? "" : uri.substring(q + 1);
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            String body = read(ex.getRequestBody());
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            synchronized (this) {
                Handler h = routes.get(method + " " + path);
                if (h == null) throw new ApiError(404, 40400, "接口不存在", null);
                out = h.handle(new Req(method, path, Json.form(query), body,
                        token == null ? null : byToken.get(token)));
            }
        } catch (ApiError e) {
            status = e.status;
            out = Json.obj("code", e.code, "message", e.getMessage(), "details", e.details);
        } catch (Exception e) {
            status = 500;
            out = Json.obj("code", 50000, "message", "服务器错误", "details", String.valueOf(e));
        }
        try {
            byte[] b = Json.write(out).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, b.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        } catch (Exception ignored) {
        } finally {
            ex.close();
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toString("UTF-8");
    }
}
