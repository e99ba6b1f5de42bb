// Stand-in for the backend's user account record: coins, coupons, fragments, logs and per-day state.
package server;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class User {
    static final int FRAGMENT_QUOTA = 200;

    final StubServer server;
    final String token, uuid;
    String phone, openid, nickname;
    int point, todayPoint, totalPoint, ticket;
    double fragment;
    String day = "", lastSign = "";
    int streak, activeDays;
    /** Per-day counts (reset each day), cooldown ends in ms, issued tickets, other flags. */
    final Map<String, Integer> daily = new HashMap<>(), counts = new HashMap<>();
    final Map<String, Long> until = new HashMap<>();
    final Map<String, String> tickets = new HashMap<>();
    final List<Map<String, Object>> coinLog = new ArrayList<>(), ticketLog = new ArrayList<>(),
            fragmentLog = new ArrayList<>(), cashLog = new ArrayList<>(), invites = new ArrayList<>();

    User(StubServer server, String token, String uuid) {
        this.server = server;
        this.token = token;
        this.uuid = uuid;
        daily();
    }

    void daily() {
        String today = LocalDate.now().toString();
        if (today.equals(day)) return;
        day = today;
        activeDays++;
        todayPoint = 0;
        daily.clear();
    }

    /** Consecutive sign-in days, 0 once a day was missed. */
    int streak() {
        LocalDate d = LocalDate.now();
        return lastSign.equals(d.toString()) || lastSign.equals(d.minusDays(1).toString()) ? streak : 0;
    }

    boolean signedToday() {
        return lastSign.equals(LocalDate.now().toString());
    }

    int today(String k) {
        return daily.getOrDefault(k, 0);
    }

    int bump(String k) {
        return daily.merge(k, 1, Integer::sum);
    }

    long waitSec(String k) {
        long ms = until.getOrDefault(k, 0L) - System.currentTimeMillis();
        return ms <= 0 ? 0 : (ms + 999) / 1000;
    }

    void cool(String k, int seconds) {
        until.put(k, System.currentTimeMillis() + seconds * 1000L);
    }

    /** A one-use ticket for key k (e.g. a doubling or a task step). */
    String issue(String k) {
        String t = server.hex(8);
        tickets.put(k, t);
        return t;
    }

    boolean redeem(String k, String t) {
        return t != null && !t.isEmpty() && t.equals(tickets.get(k)) && tickets.remove(k) != null;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    void coin(int n, String category) {
        if (n == 0) return;
        point += n;
        if (n > 0) {
            todayPoint += n;
            totalPoint += n;
        }
        coinLog.add(0, Json.obj("time", now(), "category", category, "num", (n > 0 ? "+" : "") + n));
    }

    void coupon(int n, String category) {
        if (n == 0) return;
        ticket += n;
        ticketLog.add(0, Json.obj("time", now(), "category", category, "num", (n > 0 ? "+" : "") + n));
    }

    void fragment(double n, String category) {
        if (n == 0) return;
        fragment = Math.round((fragment + n) * 100) / 100.0;
        fragmentLog.add(0, Json.obj("time", now(), "category", category, "num", "+" + fmt(n)));
    }

    static String fmt(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(Math.round(d * 100) / 100.0);
    }

    String balance() {
        return String.format("%.2f", point / 10000.0);
    }

    Map<String, Object> profile() {
        return Json.obj("uuid", uuid, "nickname", nickname == null ? "" : nickname, "phone", phone == null ? "" : phone,
                "point", point, "balance", balance(), "today_point", todayPoint, "total_point", totalPoint,
                "ticket", ticket, "fragment", fmt(fragment), "fragment_quota", FRAGMENT_QUOTA,
                "has_wechat", openid == null ? 0 : 1);
    }

    /** Paged view of a list: {data: {data: [...], total, current_page, last_page}}. */
    static Map<String, Object> page(List<Map<String, Object>> all, int page, int per) {
        return Json.obj("data", Json.obj("data", slice(all, page, per), "total", all.size(), "current_page", Math.max(1, page)));
    }

    static List<Map<String, Object>> slice(List<Map<String, Object>> all, int page, int per) {
        per = Math.max(1, per);
        int from = Math.min(all.size(), (Math.max(1, page) - 1) * per);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + per)));
    }
}
