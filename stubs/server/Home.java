// Stand-in for the backend's home-tab endpoints: step red envelopes and step upload, registration
// reward, red-envelope rain, lucky bag, floating bubbles, news channels, and the reading/video coin
// rings of the news and video landing pages.
package server;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Home {
    static final int[] STEP_TARGETS = {100, 1000, 2000, 3000, 4500, 6000};
    static final int RAIN_PER_DAY = 8, RAIN_WAIT = 300, POCKET_PER_DAY = 6, POCKET_WAIT = 600, BUBBLES_PER_DAY = 10;
    static final String[] CHANNELS = {"推荐", "娱乐", "体育", "财经", "科技", "健康", "汽车", "美食"};

    private Home() {}

    static void register(StubServer s) {
        s.on("GET", "/api/v2/steps/redenv", r -> steps(r.userOrGuest()));
        s.on("POST", "/api/v2/steps/redenv", r -> {
            User u = r.user();
            int no = r.i("no", 0);
            if (no < 1 || no > STEP_TARGETS.length) throw new StubServer.ApiError(42202, "红包不存在");
            int st = stepState(u, no - 1);
            if (st == 2) throw new StubServer.ApiError(40901, "该红包已领~");
            if (st == 0) throw new StubServer.ApiError(40902, "走" + STEP_TARGETS[no - 1] + "步解锁该红包");
            u.bump("step" + no);
            int coin = 10 * no + 10, coupon = no == STEP_TARGETS.length ? 1 : 0;
            u.coin(coin, "走路红包");
            u.coupon(coupon, "走路红包");
            return Json.obj("coin", coin, "coupon", coupon);
        });
        s.on("GET", "/api/v2/steps/sensor", r -> {
            User u = r.user();
            String time = r.p("time"), steps = r.p("footsteps");
            if (time == null || steps == null || !md5("YOUR_SIGN_SALT" + time + steps).equalsIgnoreCase(String.valueOf(r.p("sign"))))
                throw new StubServer.ApiError(403, 40301, "签名错误", null);
            int n = r.i("footsteps", -1);
            if (n < 0) throw new StubServer.ApiError(42203, "步数不正确");
            u.daily.put("steps", Math.max(u.today("steps"), n));
            return Json.obj("footstep", u.today("steps"));
        });

        s.on("GET", "/api/v2/reward/reg", r -> Json.obj("has_reg_reward", r.user == null || r.user().counts.get("reg") == null ? 1 : 0));
        s.on("POST", "/api/v2/reward/reg", r -> {
            User u = r.user();
            if (u.counts.putIfAbsent("reg", 1) != null) throw new StubServer.ApiError(40903, "新人红包已领取");
            u.coin(3000, "新人红包");
            return Json.obj("coin", "0.30", "message", "新人红包已存入余额<br/>满0.3元即可提现");
        });

        s.on("GET", "/api/v2/reward/rain", r -> rain(r.userOrGuest()));
        s.on("POST", "/api/v2/reward/rain", r -> {
            User u = r.user();
            Map<String, Object> st = rain(u);
            if ("1".equals(r.p("close"))) {
                if ((int) st.get("red_e") == 1) u.cool("rain", RAIN_WAIT);
                return rain(u);
            }
            if ((int) st.get("red_e") != 1)
                throw new StubServer.ApiError(40904, (int) st.get("red_e_count") > 0 ? "红包还在路上，请稍后再来" : "今日红包已领完，明天再来");
            int n = u.today("rain"), original = 50 + 10 * n, coin = (int) st.get("red_e_show_ad") == 1 ? 2 * original : original;
            int coupon = n % 4 == 3 ? 1 : 0;
            u.bump("rain");
            u.coin(coin, "雨露红包");
            u.coupon(coupon, "雨露红包");
            if (u.today("rain") < RAIN_PER_DAY) u.cool("rain", RAIN_WAIT);
            return Json.obj("coin", coin, "coin_original", original, "coupon", coupon, "red_e_time", (int) u.waitSec("rain"));
        });

        s.on("GET", "/api/v2/reward/pocket", r -> timed(r.userOrGuest(), "pocket", POCKET_PER_DAY));
        s.on("POST", "/api/v2/reward/pocket", r -> {
            User u = r.user();
            int n = claim(u, "pocket", POCKET_PER_DAY, POCKET_WAIT, "福袋"), coin = 30 + 5 * n, coupon = n == 0 ? 1 : 0;
            u.coin(coin, "开启福袋");
            u.coupon(coupon, "开启福袋");
            return Json.obj("coin", coin, "coupon", coupon);
        });
        for (String b : new String[]{"bubble", "bubble2"}) {
            int wait = b.equals("bubble") ? 900 : 1200;
            s.on("GET", "/api/v2/reward/" + b, r -> timed(r.userOrGuest(), b, BUBBLES_PER_DAY));
            s.on("POST", "/api/v2/reward/" + b, r -> {
                User u = r.user();
                int n = claim(u, b, BUBBLES_PER_DAY, wait, "气泡红包"), coin = 20 + 2 * n;
                u.coin(coin, "气泡红包");
                return Json.obj("coin", coin, "coupon", 0);
            });
        }

        s.on("GET", "/api/v2/news/channels/android", r -> {
            int cat = r.i("catid", 0);
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < CHANNELS.length; i++)
                list.add(cat == 2 ? Json.obj("title", CHANNELS[i], "channel", 1022 + i)
                        : Json.obj("title", CHANNELS[i], "url", "https://app.example/news/list?catid=" + cat + "&channel=" + i,
                        "pattern", "^https?://app\\.example/news/list\\?.*"));
            return Json.obj("list", list);
        });
        for (String kind : new String[]{"news", "video"}) {
            s.on("GET", "/api/v2/" + kind + "/coin", r -> {
                User u = r.user();
                if (r.p("ticket") == null) {
                    u.issue(kind);
                    return ring(u, kind);
                }
                if (u.today(kind) >= target(kind)) throw new StubServer.ApiError(40905, "今日奖励已领完，明天再来");
                if (!u.redeem(kind, r.p("ticket"))) throw new StubServer.ApiError(40906, "奖励凭证无效");
                int reward = kind.equals("news") ? 10 : 8;
                u.bump(kind);
                u.daily.merge(kind + "_coin", reward, Integer::sum);
                u.coin(reward, kind.equals("news") ? "看资讯" : "刷视频");
                if (u.today(kind) < target(kind)) u.issue(kind);
                Map<String, Object> m = ring(u, kind);
                m.put("reward", reward);
                return m;
            });
            s.on("GET", "/api/v2/" + kind + "/redenv", r -> {
                User u = r.user();
                if (u.bump(kind + "_redenv") > 1) throw new StubServer.ApiError(40907, "今日红包已领取");
                int reward = 100;
                u.coin(reward, kind.equals("news") ? "资讯红包" : "视频红包");
                u.coupon(1, kind.equals("news") ? "资讯红包" : "视频红包");
                Map<String, Object> m = ring(u, kind);
                m.put("reward", reward);
                m.put("coupon", 1);
                return m;
            });
            s.on("GET", "/api/v2/" + kind + "/count", r -> {
                User u = r.user();
                int v = r.i("v", -1);
                if (v < 0) throw new StubServer.ApiError(42204, "参数错误");
                u.daily.merge(kind + "_clicks", v, Integer::sum);
                return Json.obj("count", u.today(kind + "_clicks"));
            });
        }
    }

    private static int target(String kind) {
        return kind.equals("news") ? 20 : 30;
    }

    /** The ring state read by applyNewsState/updateViewType: type 1 once the day's red envelope is open. */
    private static Map<String, Object> ring(User u, String kind) {
        int count = u.today(kind), target = target(kind), time = kind.equals("news") ? 15 : 10;
        boolean open = u.today(kind + "_redenv") > 0;
        Map<String, Object> m = Json.obj("type", open ? 1 : 2, "status", count >= target ? 1 : open ? 0 : 2,
                "time", time, "count", count, "target", target, "single_num", 3,
                "today_" + kind + "_coin", String.valueOf(u.today(kind + "_coin")),
                "today_" + kind + "_total", String.valueOf(count),
                "tip", (kind.equals("news") ? "阅读" : "观看") + "满<font color='#f93232'>" + time + "秒</font>得金币，今日" + count + "/" + target);
        String t = u.tickets.get(kind);
        if (t != null && count < target) m.put("ticket", t);
        return m;
    }

    private static Map<String, Object> steps(User u) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < STEP_TARGETS.length; i++)
            items.add(Json.obj("num", STEP_TARGETS[i], "state", stepState(u, i), "adv", i >= 3 ? 1 : 0));
        return Json.obj("footstep", u.today("steps"), "item", items);
    }

    private static int stepState(User u, int i) {
        return u.today("step" + (i + 1)) > 0 ? 2 : u.today("steps") >= STEP_TARGETS[i] ? 1 : 0;
    }

    private static Map<String, Object> rain(User u) {
        int n = u.today("rain"), left = RAIN_PER_DAY - n;
        int wait = (int) u.waitSec("rain");
        return Json.obj("red_e", left > 0 && wait == 0 ? 1 : 0, "red_e_show_ad", n > 0 ? 1 : 0,
                "red_e_count", left, "red_e_vdown", n % 3 == 2 ? 1 : 0, "red_e_time", wait,
                "red_e_care_tip", "下一个红包倒计时结束即可领取，今日还剩<font color='#f93232'>" + left + "</font>个");
    }

    private static Map<String, Object> timed(User u, String k, int perDay) {
        return Json.obj("status", u.today(k) < perDay ? 1 : 0, "interval", u.today(k) < perDay ? (int) u.waitSec(k) : 0);
    }

    /** Takes one of the day's k, honouring the wait; returns how many were taken before. */
    private static int claim(User u, String k, int perDay, int wait, String name) {
        int n = u.today(k);
        if (n >= perDay) throw new StubServer.ApiError(40908, "今日" + name + "已领完，明天再来");
        if (u.waitSec(k) > 0) throw new StubServer.ApiError(40909, name + "还未到开启时间");
        u.bump(k);
        u.cool(k, wait);
        return n;
    }

    static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, d));
    }
}
