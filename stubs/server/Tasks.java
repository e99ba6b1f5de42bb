// Stand-in for the backend's task centre: task lists (zhuan/index, zhuan/coupon) and claims, the
// seven barriers, the watch/download/try video tasks (videodown, videodown2, videodown3), the voice
// red packet, the calendar reminders and the browse-task list (kan).
package server;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Tasks {
    /** Repeatable tasks: id, per day, cooldown s, coin, coupon, title. */
    static final Object[][] REPEAT = {
            {6, 5, 300, 300, 1, "看视频下载试玩"}, {11, 5, 300, 300, 1, "看视频试玩游戏"}, {13, 5, 300, 300, 1, "看视频试玩应用"},
            {27, 3, 600, 500, 1, "看广告装应用"}, {30, 2, 600, 800, 2, "下载使用应用"}, {31, 2, 600, 800, 2, "下载注册体验"},
            {15, 10, 0, 0, 0, "语音红包"}, {9, 5, 300, 200, 0, "看视频领金币"}};
    /** Budget of the 60 s trial after task 27, and seconds required. */
    static final int BUDGET_COIN = 1000, BUDGET_COUPON = 2, TRIAL = 60;
    static final double[] BARRIER_FRAGMENT = {0, 0.1, 0, 0.2, 0, 0.3, 0.5};
    static final String[] KAN = {"每日好物", "热点速览", "生活妙招", "旅行攻略", "美食探店"};
    /** Rows that only open a screen, with no record of their own: id, title, desc, button. */
    static final Object[][] OPEN = {{4, "转盘抽奖", "每天抽奖赢金币和碎片", "去抽奖"}, {7, "做任务赚金币", "去任务中心完成更多任务", "去赚钱"},
            {14, "刷抖音", "刷抖音视频领金币", "去刷"}, {17, "外卖红包", "点外卖先领红包", "去领"}, {22, "看视频", "看视频领金币", "去看"},
            {24, "百度资讯", "看资讯领金币", "去看"}, {25, "截图任务", "按要求截图领奖励", "去做"}, {26, "看资讯", "看头条资讯领金币", "去看"}};
    static final int[] INDEX = {10, 8, 23, 6, 27, 31, 9, 15, 21, 3, 11, 13, 30, 16, 18, 25, 1, 2, 4, 7, 14, 17, 22, 24, 26},
            COUPON = {10, 15, 9, 6, 27, 31, 8, 11, 13, 30, 16, 18, 25, 7, 14, 17, 21, 22, 23, 24, 26};

    private Tasks() {}

    static void register(StubServer s) {
        for (String m : new String[]{"GET", "POST"}) {
            s.on(m, "/api/v2/zhuan/index", r -> Json.obj("items", list(r.userOrGuest(), INDEX)));
            s.on(m, "/api/v2/zhuan/coupon", r -> {
                User u = r.userOrGuest();
                return Json.obj("items", list(u, COUPON),
                        "coupon", Json.obj("desc", "我的提现券：" + u.ticket + "张", "tip", u.ticket < 5 ? "集齐5张可提现1元" : "",
                                "rate", Math.min(u.ticket, 5) + "$5"));
            });
        }
        s.on("POST", "/api/v2/zhuan/done", r -> {
            User u = r.user();
            int id = r.i("id", 0);
            Map<String, Object> t = item(u, id);
            if (t == null || (int) t.get("st") != 1 || (int) t.get("time") > 0) throw new StubServer.ApiError(40917, "任务还未完成");
            int coin = id == 9 ? 200 : 100, coupon = id == 8 || id == 23 ? 1 : 0;
            if (id == 9) {
                u.tickets.remove("task9");
                done(u, rep(9));
            } else u.bump("claimed" + id);
            u.coin(coin, "任务奖励");
            u.coupon(coupon, "任务奖励");
            return Json.obj("double", 0, "coin", coin, "coupon", coupon, "ticket", "");
        });
        s.on("POST", "/api/v2/zhuan/video", r -> {
            User u = r.user();
            Object[] t = rep(9);
            check(u, t);
            return Json.obj("type", r.i("type", 1), "ticket", u.issue("task9"), "coin", t[3], "coupon", t[4]);
        });
        for (String k : new String[]{"aliaaa", "mt"})
            s.on("GET", "/api/v2/zhuan/" + k, r -> {
                User u = r.user();
                boolean first = u.bump(k) == 1;
                if (first) u.coin(50, title(k));
                return Json.obj("url", "https://app.example/go/" + k + "?uid=" + u.uuid, "title", title(k), "st", first ? 0 : 2, "coin", first ? 50 : 0, "coupon", 0);
            });

        s.on("GET", "/api/v2/reward/barrier/index", r -> barriers(r.userOrGuest()));
        s.on("POST", "/api/v2/reward/barrier/index", r -> {
            User u = r.user();
            int no = r.i("no", 0), cur = u.today("barrier");
            if (cur >= 7) throw new StubServer.ApiError(40918, "明天再领");
            if (no != cur + 1) throw new StubServer.ApiError(40919, no <= cur ? "该关卡已完成~" : "请先完成当前关卡~");
            int coin = 20 * no, coupon = no == 4 || no == 7 ? 1 : 0;
            double fragment = BARRIER_FRAGMENT[no - 1];
            u.bump("barrier");
            u.coin(coin, "闯关");
            u.coupon(coupon, "闯关");
            u.fragment(fragment, "闯关");
            return Json.obj("double", 0, "coin", coin, "fragment", User.fmt(fragment), "coupon", coupon, "ticket", "");
        });

        s.on("GET", "/api/v2/videodown/index", r -> offer(r));
        s.on("GET", "/api/v2/videodown/click", r -> Json.obj("ticket", r.user().issue("vd" + r.i("id", 0))));
        s.on("POST", "/api/v2/videodown/index", r -> {
            User u = r.user();
            Object[] t = preview(r);
            if (!u.redeem("vd" + t[0], r.p("ticket"))) throw new StubServer.ApiError(40914, "请按要求完成任务");
            return pay(u, t);
        });
        s.on("GET", "/api/v3/videodown/state", r -> {
            User u = r.userOrGuest();
            long wait = Long.MAX_VALUE;
            for (int id : new int[]{6, 11, 13}) {
                Object[] t = rep(id);
                if (u.today("task" + id) >= (int) t[1]) continue;
                if (u.waitSec("task" + id) == 0) return Json.obj("id", id, "st", 0, "text", "看视频<br/>领" + t[3] + "金币", "time", 0);
                wait = Math.min(wait, u.waitSec("task" + id));
            }
            return wait == Long.MAX_VALUE ? Json.obj("id", 6, "st", 2, "text", "明天再来", "time", 0)
                    : Json.obj("id", 6, "st", 1, "text", "稍后再领", "time", (int) wait);
        });

        s.on("GET", "/api/v2/videodown2/index", r -> offer(r));
        s.on("GET", "/api/v2/videodown2/click", r -> Json.obj("ticket", r.user().issue("vd2click")));
        s.on("GET", "/api/v2/videodown2/down", r -> {
            r.user().tickets.put("vd2down", "1");
            return Json.obj("id", r.i("id", 27));
        });
        s.on("POST", "/api/v2/videodown2/index", r -> {
            User u = r.user();
            Object[] t = preview(r);
            if (!u.redeem("vd2click", r.p("ticket"))) throw new StubServer.ApiError(40914, "请按要求完成任务");
            Map<String, Object> m = pay(u, t);
            if (u.tickets.remove("vd2down") != null) {
                u.tickets.put("vd2budget", "0");
                m.put("budget_coin", BUDGET_COIN);
                m.put("budget_coupon", BUDGET_COUPON);
                m.put("time", 0);
            }
            return m;
        });
        s.on("GET", "/api/v2/videodown2/start", r -> {
            User u = r.user();
            if (!u.tickets.containsKey("vd2budget")) throw new StubServer.ApiError(40920, "没有待领的试玩奖励");
            u.until.put("vd2start", System.currentTimeMillis());
            return Json.obj("ticket", u.issue("vd2end"));
        });
        s.on("POST", "/api/v2/videodown2/end", r -> {
            User u = r.user();
            if (!u.tickets.containsKey("vd2budget") || !u.redeem("vd2end", r.p("ticket")))
                throw new StubServer.ApiError(40914, "请按要求完成任务");
            int played = Integer.parseInt(u.tickets.get("vd2budget"))
                    + (int) ((System.currentTimeMillis() - u.until.getOrDefault("vd2start", System.currentTimeMillis())) / 1000);
            if (played < TRIAL) {
                u.tickets.put("vd2budget", String.valueOf(played));
                return Json.obj("coin", 0, "coupon", 0, "budget_coin", BUDGET_COIN, "budget_coupon", BUDGET_COUPON, "time", played);
            }
            u.tickets.remove("vd2budget");
            u.coin(BUDGET_COIN, "试玩奖励");
            u.coupon(BUDGET_COUPON, "试玩奖励");
            return Json.obj("coin", BUDGET_COIN, "coupon", BUDGET_COUPON);
        });

        s.on("GET", "/api/v3/videodown3/start", r -> {
            User u = r.user();
            Object[] t = preview(r);
            check(u, t);
            return Json.obj("ticket", u.issue("vd3_" + t[0]));
        });
        for (String m : new String[]{"GET", "POST"})
            s.on(m, "/api/v3/videodown3/index", r -> {
                if (r.p("ticket") == null) return offer(r);
                User u = r.user();
                Object[] t = preview(r);
                String tk = u.tickets.get("vd3_" + t[0]), raw = r.p("t");
                if (tk == null || !tk.equals(r.p("ticket")) || raw == null || !raw.endsWith(u.uuid) || raw.length() < u.uuid.length() + 3)
                    throw new StubServer.ApiError(40914, "请按要求完成任务");
                long ms = Long.parseLong(raw.substring(0, raw.length() - u.uuid.length() - 2));
                int played = (int) Math.min(TRIAL, ms / 1000);
                if (played < TRIAL) return Json.obj("time", played);
                u.tickets.remove("vd3_" + t[0]);
                u.counts.merge("download", 1, Integer::sum);
                return pay(u, t);
            });

        s.on("GET", "/api/v2/voice/index", r -> {
            User u = r.user();
            check(u, rep(15));
            return Json.obj("ticket", u.issue("voice"), "count", u.today("task15"), "target", rep(15)[1]);
        });
        s.on("POST", "/api/v2/voice/index", r -> {
            User u = r.user();
            String tag = r.p("tagid"), icpm = r.p("icpm");
            if (tag == null || icpm == null || !Home.md5(tag + icpm).equalsIgnoreCase(String.valueOf(r.p("sign"))))
                throw new StubServer.ApiError(403, 40301, "签名错误", null);
            if (!u.redeem("voice", r.p("ticket"))) throw new StubServer.ApiError(40914, "请按要求完成任务");
            check(u, rep(15));
            double ecpm = Double.parseDouble(icpm);
            int coin = (int) Math.round(ecpm / 1000 * 10000 * 0.5), coupon = ecpm > 10 ? (int) Math.round(ecpm / 1000 * 800 * 0.5) : 0;
            done(u, rep(15));
            u.coin(coin, "语音红包");
            u.coupon(coupon, "语音红包");
            return Json.obj("coin", coin, "coupon", coupon, "message", "语音红包已到账");
        });

        s.on("GET", "/api/v2/calendar/index", r -> {
            r.user();
            long tomorrow = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
            List<Object> data = new ArrayList<>();
            data.add(Json.obj("is_del", 0, "title", "签到领金币", "description", "今天还没签到，连续签到可拆红包", "remindertime", tomorrow + 8 * 3600,
                    "enddate", tomorrow + 30 * 86400L, "previousdate", 0, "is_repeat", 1));
            data.add(Json.obj("is_del", 0, "title", "雨露红包来了", "description", "今日红包还没领完", "remindertime", tomorrow + 20 * 3600,
                    "enddate", tomorrow + 30 * 86400L, "previousdate", 5, "is_repeat", 1));
            return Json.obj("data", data);
        });
        s.on("POST", "/api/v2/calendar/index", r -> {
            User u = r.user();
            boolean first = u.counts.putIfAbsent("calendar", 1) == null;
            if (first) u.coin(100, "开启日历提醒");
            return Json.obj("coin", first ? 100 : 0);
        });

        s.on("GET", "/api/v2/kan/index", r -> {
            User u = r.userOrGuest();
            List<Map<String, Object>> all = new ArrayList<>();
            for (int i = 0; i < KAN.length; i++) {
                int n = 0;
                for (User x : s.byToken.values()) n += x.counts.containsKey("kan" + (i + 1)) ? 1 : 0;
                all.add(Json.obj("id", i + 1, "name", KAN[i], "url", "https://app.example/kan/" + (i + 1), "point", 20 + 10 * i,
                        "is_ok", u.today("kan" + (i + 1)) > 0 ? 1 : 0, "desc_str", "浏览30秒得" + (20 + 10 * i) + "金币",
                        "received_num", n, "imgurl", ""));
            }
            return Json.obj("data", User.slice(all, r.i("page", 1), r.i("per_page", 200)));
        });
        // the claim of a browsed page (KanKanDetailActivity): once a day per page
        s.on("POST", "/api/v2/kan/index", r -> {
            User u = r.user();
            int id = r.i("id", 0);
            if (id < 1 || id > KAN.length) throw new StubServer.ApiError(42208, "任务不存在");
            if (u.today("kan" + id) > 0) throw new StubServer.ApiError(40921, "明天可再领");
            u.bump("kan" + id);
            u.counts.merge("kan" + id, 1, Integer::sum);
            u.coin(20 + 10 * (id - 1), "看看赚");
            return Json.obj("double", 0, "coin", 20 + 10 * (id - 1), "ticket", "");
        });
    }

    static Object[] rep(int id) {
        for (Object[] t : REPEAT) if ((int) t[0] == id) return t;
        return null;
    }

    /** The task named by the request's id (the v2 download tasks also take 6, 11 and 13). */
    private static Object[] preview(StubServer.Req r) {
        Object[] t = rep(r.i("id", 0));
        if (t == null) throw new StubServer.ApiError(42208, "任务不存在");
        return t;
    }

    private static Map<String, Object> offer(StubServer.Req r) {
        Object[] t = preview(r);
        return Json.obj("id", t[0], "coin", t[3], "coupon", t[4]);
    }

    private static void check(User u, Object[] t) {
        if (u.today("task" + t[0]) >= (int) t[1]) throw new StubServer.ApiError(40921, "今日任务已完成，明天再来");
        if (u.waitSec("task" + t[0]) > 0) throw new StubServer.ApiError(40922, "任务冷却中，请稍后再来");
    }

    private static void done(User u, Object[] t) {
        u.bump("task" + t[0]);
        if ((int) t[2] > 0) u.cool("task" + t[0], (int) t[2]);
    }

    private static Map<String, Object> pay(User u, Object[] t) {
        check(u, t);
        done(u, t);
        u.coin((int) t[3], (String) t[5]);
        u.coupon((int) t[4], (String) t[5]);
        return Json.obj("double", 0, "coin", t[3], "coupon", t[4], "ticket", "");
    }

    private static List<Object> list(User u, int[] ids) {
        List<Object> items = new ArrayList<>();
        for (int id : ids) items.add(item(u, id));
        return items;
    }

    /** One task row: st 0 to do, 1 claimable (time 0) or cooling down (time > 0), 2 done for today. */
    static Map<String, Object> item(User u, int id) {
        Object[] t = rep(id);
        if (id == 10)
            return row(id, u.signedToday() ? 2 : 0, "每日签到", "已连续签到" + u.streak() + "天，连签拆红包", 0, "最高100", null, u.signedToday() ? "已签到" : "去签到", 0, 1);
        if (id == 8 || id == 23) {
            String k = id == 8 ? "news" : "video";
            int have = Math.min(10, u.today(k)), st = u.today("claimed" + id) > 0 ? 2 : have >= 10 ? 1 : 0;
            return row(id, st, id == 8 ? "阅读资讯" : "刷视频", "今日" + (id == 8 ? "阅读" : "观看") + "10次", 1, 100, have + "$10",
                    st == 2 ? "已完成" : st == 1 ? "领取" : "去完成", 0, 0);
        }
        if (id == 21) return row(id, 0, "看看赚", "浏览指定页面赚金币", 0, "浏览赚", null, "去浏览", 0, 0);
        if (id == 3)
            return row(id, u.counts.containsKey("calendar") ? 2 : 0, "开启日历提醒", "每天提醒签到领红包", 0, 100, null,
                    u.counts.containsKey("calendar") ? "已开启" : "去开启", 0, 0);
        if (id == 16 || id == 18) {
            String k = id == 16 ? "aliaaa" : "mt";
            boolean done = u.today(k) > 0;
            return row(id, done ? 2 : 0, title(k), "每天首次领取得50金币", 0, done ? 0 : 50, null, done ? "已领取" : "去领取", 0, 0);
        }
        if (id == 1) return row(id, 0, "分享赚钱", "已邀请" + u.invites.size() + "位好友", 0, "邀请赚", null, "去分享", 0, 0);
        if (id == 2)
            return row(id, u.phone == null ? 0 : 2, "绑定手机号", "绑定后可用手机号登录", 0, 0, null, u.phone == null ? "去绑定" : "已绑定", 0, 0);
        for (Object[] o : OPEN) if ((int) o[0] == id) return row(id, 0, o[1], (String) o[2], 0, 0, null, (String) o[3], 0, 0);
        if (t == null) return null;
        int n = u.today("task" + id), wait = (int) u.waitSec("task" + id);
        int st = id == 9 && u.tickets.containsKey("task9") ? 1 : n >= (int) t[1] ? 2 : wait > 0 ? 1 : 0;
        return row(id, st, t[5], "今日已完成" + n + "/" + t[1] + "次", t[4], id == 15 ? "按广告价" : t[3], n + "$" + t[1],
                st == 2 ? "明天再来" : st == 1 && wait == 0 ? "领取" : "去完成", st == 1 ? wait : 0, id == 31 || id == 27 ? 1 : 0);
    }

    private static String title(String k) {
        return k.equals("mt") ? "美团外卖" : "支付宝红包";
    }

    private static Map<String, Object> row(int id, int st, Object title, String desc, Object coupon, Object jinbi, String rate, String text, int time, int high) {
        Map<String, Object> m = Json.obj("st", st, "id", id, "title", title, "desc", desc, "coupon", coupon, "jinbi", jinbi,
                "high", high, "text", text, "time", time);
        if (rate != null) m.put("rate", rate);
        return m;
    }

    private static Map<String, Object> barriers(User u) {
        int cur = u.today("barrier");
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < 7; i++)
            list.add(Json.obj("state", i < cur ? 1 : 0, "show_ad", i % 2 == 1 ? 1 : 0, "fragment", User.fmt(BARRIER_FRAGMENT[i]),
                    "coupon", i == 3 || i == 6 ? 1 : 0, "box", i == 6 ? 1 : 0));
        return Json.obj("barrier", list, "current_barrier", cur);
    }
}
