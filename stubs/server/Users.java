// Stand-in for the backend's account and app-start endpoints: WeChat/phone login, WeChat binding,
// profile, signed bootstrap and start-up preferences.
package server;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Users {
    private Users() {}

    static void register(StubServer s) {
        s.on("GET", "/api/v2/user/profile", r -> r.user().profile());
        s.on("POST", "/api/v2/user/login/phone", r -> {
            String phone = r.p("phone");
            if (phone == null || !phone.matches("1\\d{10}")) throw new StubServer.ApiError(42201, "手机号格式不正确");
            User u = s.byPhone.get(phone);
            if (u == null) u = invited(s, s.addUser(phone, null), r.p("invit"));
            return login(u);
        });
        s.on("POST", "/api/v2/user/login/wechat", r -> {
            String openid = openid(s, r.p("code"));
            User u = s.byOpenid.get(openid);
            if (u == null) {
                u = invited(s, s.addUser(null, openid), r.p("invit"));
                u.nickname = "微信用户" + openid.substring(Math.max(0, openid.length() - 4));
            }
            return login(u);
        });
        s.on("POST", "/api/v2/user/bind/wechat", r -> {
            User u = r.user();
            String openid = openid(s, r.p("code"));
            User other = s.byOpenid.get(openid);
            if (other != null && other != u) throw new StubServer.ApiError(40901, "该微信已绑定其他账号");
            if (u.openid != null && !u.openid.equals(openid)) throw new StubServer.ApiError(40902, "已绑定其他微信");
            u.openid = openid;
            s.byOpenid.put(openid, u);
            if (u.nickname == null || u.nickname.isEmpty())
                u.nickname = "微信用户" + openid.substring(Math.max(0, openid.length() - 4));
            return u.profile();
        });
        s.on("POST", "/api/v2/app/bootstrap", r -> {
            int at = r.body.lastIndexOf("&signature=");
            if (at < 0) throw new StubServer.ApiError(403, 40301, "签名错误", null);
            String signed = r.body.substring(0, at), sig = Json.decode(r.body.substring(at + 11));
            if (!sign(signed).equals(sig)) throw new StubServer.ApiError(403, 40301, "签名错误", null);
            String store = Json.form(signed).get("store");
            return Json.obj("premium_tip", "开通会员，阅读视频金币翻倍", "usesdk", false,
                    "news_custom_render", false, "zhuan_custom_render", false,
                    "store", store == null ? "" : store, "font_size", 16, "zx_adv", true, "zxz_adv", true);
        });
        // the ad config: the AnyThink app key, ads on
        s.on("GET", "/api/v2/app/config", r -> Json.obj("app_key", s.adAppKey, "ad_enabled", true));
        // action 1 is the first run: the app then asks for its permissions.
        s.on("GET", "/api/v2/app/preferences", r -> Json.obj("showAccess", r.i("action", 2) == 1));
    }

    /** A new user who brings an inviter's uuid is listed among that inviter's invites. */
    private static User invited(StubServer s, User u, String inviter) {
        for (User x : s.byToken.values())
            if (x != u && x.uuid.equals(inviter))
                x.invites.add(0, Json.obj("nickname", "用户" + u.uuid, "time", User.now(), "avatar", ""));
        return u;
    }

    private static Map<String, Object> login(User u) {
        Map<String, Object> m = Json.obj("access_token", u.token);
        m.putAll(u.profile());
        return m;
    }

    /** A code is {@code wxcode_<openid>_<nonce>} and is good once. */
    private static String openid(StubServer s, String code) {
        int last = code == null ? -1 : code.lastIndexOf('_');
        if (code == null || !code.startsWith("wxcode_") || last <= 7)
            throw new StubServer.ApiError(40001, "微信授权码无效");
        if (!s.usedCodes.add(code)) throw new StubServer.ApiError(40002, "微信授权码已使用");
        return code.substring(7, last);
    }

    /** As SplashActivity.signRequest: pairs split on & and =, key-sorted, HMAC-SHA1, Base64. */
    static String sign(String para) throws Exception {
        Map<String, String> sorted = new TreeMap<>();
        for (String pair : para.split("&")) {
            String[] kv = pair.split("=");
            sorted.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        StringBuilder src = new StringBuilder("post&app.example/api/v2/app/bootstrap");
        for (Map.Entry<String, String> e : sorted.entrySet()) src.append('&').append(e.getKey()).append('=').append(e.getValue());
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("YOUR_SIGNING_KEY".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(src.toString().getBytes(StandardCharsets.UTF_8)));
    }
}
