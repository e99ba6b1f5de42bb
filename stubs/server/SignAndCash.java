// Stand-in for the backend's sign-in board, streak red envelopes, WeChat withdrawal and the record
// lists (coins, coupons, fragments, withdrawals, invites).
package server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class SignAndCash {
    static final int[] SIGN_COIN = {20, 30, 40, 50, 60, 80, 100};
    /** Streak red envelopes: id, days, amount in yuan. */
    static final Object[][] STREAK = {{1, 3, "0.3"}, {2, 7, "0.5"}, {3, 15, "1"}, {4, 30, "2"}, {5, 365, "100"}};
    /** Withdrawal items: jine, jinbi, cond_type, cond, tixian_pos, suo, once, tip. */
    static final Object[][] CASH = {
            {"0.3", 3000, "sign", 1, 1, 0, true, "新人专享"},
            {"0.5", 5000, "news", 10, 1, 0, false, "看资讯"},
            {"1", 10000, "coupon", 5, 1, 0, false, "用提现券"},
            {"5", 50000, "jinbi", 3000, 2, 0, false, ""},
            {"10", 100000, "sign", 7, 2, 1, false, ""},
            {"20", 200000, "jinbi", 0, 2, 1, false, ""},
            {"0.3", 3000, "download", 1, 3, 0, true, "下载体验"}};

    private SignAndCash() {}

    static void register(StubServer s) {
        s.on("GET", "/api/v2/reward/sign", r -> board(r.user()));
        s.on("POST", "/api/v2/reward/sign", r -> {
            User u = r.user();
            Map<String, Object> b = board(u);
            if (u.signedToday()) throw new StubServer.ApiError(40910, "今天已经签到过了");
            if ((int) b.get("task_progress") < (int) b.get("task_total")) throw new StubServer.ApiError(40911, "请先完成签到任务");
            u.streak = u.streak() + 1;
            u.lastSign = LocalDate.now().toString();
            int k = (u.streak - 1) % 7;
            int coupon = k == 1 || k == 4 ? 1 : 0;
            double fragment = k == 2 ? 0.5 : k == 6 ? 1 : 0;
            u.coin(SIGN_COIN[k], "签到");
            u.coupon(coupon, "签到");
            u.fragment(fragment, "签到");
            return Json.obj("double", 0, "coin", SIGN_COIN[k], "fragment", User.fmt(fragment), "coupon", coupon, "ticket", "", "days", u.streak);
        });
        s.on("POST", "/api/v2/reward/sign/red_envelope", r -> {
            User u = r.user();
            Object[] e = null;
            for (Object[] x : STREAK) if ((int) x[0] == r.i("id", 0)) e = x;
            if (e == null || (int) e[1] == 365) throw new StubServer.ApiError(42206, "红包不存在");
            int streak = u.streak(), days = (int) e[1];
            if (streak < days) throw new StubServer.ApiError(40912, "还需连续签到" + (days - streak) + "天");
            String start = LocalDate.parse(u.lastSign).minusDays(streak - 1).toString();
            if (start.equals(u.tickets.get("signred" + e[0]))) throw new StubServer.ApiError(40913, "该红包已拆开");
            u.tickets.put("signred" + e[0], start);
            int coin = (int) Math.round(Double.parseDouble((String) e[2]) * 10000);
            u.coin(coin, "连续签到红包");
            return Json.obj("amount", e[2], "type", 2, "coin", coin, "message", "已存入余额，可提现");
        });
        s.on("GET", "/api/v2/reward/sign/state", r -> {
            User u = r.userOrGuest();
            boolean remind = r.user != null && !u.signedToday();
            int next = SIGN_COIN[u.streak() % 7];
            List<Object> list = new ArrayList<>();
            list.add(Json.obj("note", "今日签到可领" + next + "金币"));
            list.add(Json.obj("note", "已连续签到" + u.streak() + "天，断签将从第1天重新开始"));
            for (Object[] x : STREAK)
                if ((int) x[1] > u.streak() && (int) x[1] != 365) {
                    list.add(Json.obj("note", "再签" + ((int) x[1] - u.streak()) + "天可拆" + x[2] + "元红包"));
                    break;
                }
            return Json.obj("state", remind ? 1 : 0, "list", list);
        });

        s.on("GET", "/api/v2/cash/exchange", r -> {
            User u = r.user();
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < CASH.length; i++) items.add(cashItem(u, i));
            return Json.obj("tixian_n_time", u.today("news"), "sign_in_days", u.streak(), "sign_in_status", u.signedToday() ? 1 : 0,
                    "tixian_keep_day", u.activeDays, "tixian_download", u.counts.getOrDefault("download", 0),
                    "has_wechat", u.openid == null ? 0 : 1, "nickname", u.nickname == null ? "" : u.nickname,
                    "caref_tip", u.openid == null ? "提现前请先绑定微信" : "", "items", items);
        });
        s.on("POST", "/api/v2/cash/exchange", r -> {
            User u = r.user();
            if (!"wechat".equals(r.p("gate"))) throw new StubServer.ApiError(42207, "不支持的提现方式");
            String amount = r.p("amount"), pos = r.p("pos");
            int idx = -1;
            for (int i = 0; i < CASH.length; i++)
                if (CASH[i][0].equals(amount) && (!"0.3".equals(amount) || ("98".equals(pos) == "download".equals(CASH[i][2])))) idx = i;
            if (idx < 0) throw new StubServer.ApiError(42205, "提现金额不存在");
            if (u.openid == null) throw new StubServer.ApiError(40354, "请先绑定提现微信");
            Object[] c = CASH[idx];
            Map<String, Object> item = cashItem(u, idx);
            if (!((String) item.get("day_tixian_tip")).isEmpty()) throw new StubServer.ApiError(40354, (String) item.get("day_tixian_tip"));
            if (u.point < (int) c[1]) throw new StubServer.ApiError(40354, "金币不足");
            if ((int) item.get("is_ok") != 1 || (int) item.get("suo") == 1 && u.activeDays < 7)
                throw new StubServer.ApiError(400, 40305, (String) item.get("tixian_tip"), Json.obj("title", "提现" + amount + "元说明"));
            u.coin(-(int) c[1], "提现" + amount + "元");
            if ("coupon".equals(c[2])) u.coupon(-(int) c[3], "提现" + amount + "元");
            u.bump("cash" + idx);
            u.counts.merge("cash" + idx, 1, Integer::sum);
            int status = Double.parseDouble(amount) < 1 ? 1 : 2;
            u.cashLog.add(0, Json.obj("note", "提现" + amount + "元", "remark", status == 1 ? "已到账微信零钱" : "审核中，1-3个工作日到账", "time", User.now()));
            return Json.obj("status", status);
        });

        s.on("GET", "/api/v2/member/coin", r -> User.page(r.user().coinLog, r.i("page", 1), r.i("per_page", 30)));
        s.on("GET", "/api/v2/member/ticket", r -> User.page(r.user().ticketLog, r.i("page", 1), r.i("per_page", 15)));
        s.on("GET", "/api/v2/member/fragment", r -> User.page(r.user().fragmentLog, r.i("page", 1), r.i("per_page", 15)));
        s.on("GET", "/api/v2/cash/exchange/logs", r -> User.page(r.user().cashLog, r.i("page", 1), r.i("per_page", 15)));
        s.on("GET", "/api/v2/member/invite", r -> User.page(r.user().invites, r.i("page", 1), r.i("per_page", 15)));
    }

    /** The sign board: streak, today's state, pre-sign tasks, the 7-day strip and streak envelopes. */
    static Map<String, Object> board(User u) {
        int days = u.streak();
        boolean signed = u.signedToday();
        List<Object> task = new ArrayList<>();
        int video = Math.min(1, u.today("ads_showed")), news = Math.min(1, u.today("news"));
        task.add(Json.obj("id", 1, "name", "观看一段视频", "note", "看完视频即可签到", "num", 1, "progress", video));
        task.add(Json.obj("id", 2, "name", "阅读一篇资讯", "note", "首页阅读资讯领金币", "num", 1, "progress", news));
        int adv = !signed && (days % 7 == 2 || days % 7 == 6) ? 1 : 0;
        boolean needTasks = days > 0 && !signed && adv == 0;
        int todayIdx = signed ? (days - 1) % 7 : days % 7, base = signed ? days - 1 - todayIdx : days - todayIdx;
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            boolean ticket = i == 1 || i == 4, fragment = i == 2 || i == 6;
            items.add(Json.obj("days", i == todayIdx ? "今天" : "第" + (base + i + 1) + "天",
                    "status", i < todayIdx || i == todayIdx && signed, "coin", true, "ticket", ticket, "fragment", fragment));
        }
        List<Object> ext = new ArrayList<>();
        for (Object[] x : STREAK)
            ext.add(Json.obj("id", x[0], "days", x[1], "tip", x[2] + "元", "desc", (int) x[1] == 365 ? "连续签到365天提现" + x[2] + "元" : "连续签到" + x[1] + "天拆红包"));
        return Json.obj("days", days, "state", signed, "adv", adv, "task_total", needTasks ? 2 : 0,
                "task_progress", needTasks ? video + news : 0, "task", task, "items", items, "ext_items", ext);
    }

    private static Map<String, Object> cashItem(User u, int i) {
        Object[] c = CASH[i];
        String type = (String) c[2];
        int cond = (int) c[3];
        int have = type.equals("jinbi") ? u.todayPoint : type.equals("coupon") ? u.ticket : type.equals("sign") ? u.streak()
                : type.equals("news") ? u.today("news") : u.counts.getOrDefault("download", 0);
        String dayTip = (boolean) c[6] && u.counts.containsKey("cash" + i) ? "该金额仅可提现一次"
                : u.today("cash" + i) > 0 ? "今日已提现" + c[0] + "元，明天再来" : "";
        String what = type.equals("jinbi") ? "今日赚" + cond + "金币" : type.equals("coupon") ? "有" + cond + "张提现券"
                : type.equals("sign") ? "连续签到" + cond + "天" : type.equals("news") ? "今日阅读" + cond + "篇资讯" : "完成" + cond + "次下载体验";
        return Json.obj("jine", c[0], "jinbi", c[1], "cond", cond, "cond_type", type, "tixian_tip", "需" + what + "才可提现" + c[0] + "元",
                "day_tixian_tip", dayTip, "is_ok", have >= cond ? 1 : 0, "tixian_pos", c[4], "tip", c[7], "suo", c[5],
                "day_tip", (boolean) c[6] ? "限1次" : "每日1次", "badge", 0);
    }
}
