// Stand-in for the ad server (api.example, api.adserver.example, app.example): hands out ad unit ids
// with a trace id and the channel each ad class takes in turn, and counts the load/show/click reports.
package server;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

final class Ads {
    /** Shows per class a viewer may see in a day; after that a load answers 40303 (no ad). */
    static final int DAILY_SHOWS = 30;
    /** The channels each ad class's code handles (0 AnyThink, 2 GroMore, 3 Baidu), handed out in turn. */
    static final Map<String, int[]> CHANNELS = Map.of("10001", new int[]{0, 2, 3}, "10002", new int[]{0, 2}, "10004", new int[]{0, 2});

    private Ads() {}

    static void register(StubServer s) {
        Map<String, Integer> shows = new HashMap<>(), loads = new HashMap<>();
        s.on("GET", "/api/v2/ads/action/load", r -> {
            String cls = r.p("class");
            int type = r.i("type", -1);
            if (cls == null || cls.isEmpty() || type < 0) throw new StubServer.ApiError(40304, "广告位不存在");
            s.count("load");
            if (shows.getOrDefault(key(r, cls), 0) >= DAILY_SHOWS) throw new StubServer.ApiError(40303, "今日广告已看完");
            int[] channels = CHANNELS.getOrDefault(cls, new int[]{0});
            int turn = loads.merge(cls, 1, Integer::sum) - 1;
            return Json.obj("aid", "ad_" + cls + "_" + type, "tid", s.hex(8), "channel", channels[turn % channels.length]);
        });
        s.on("GET", "/api/v2/ads/action/showed", r -> {
            s.count("showed");
            s.count("showed:" + r.p("class"));
            s.count("showed:" + r.p("class") + ":" + r.p("channel"));
            shows.merge(key(r, r.p("class")), 1, Integer::sum);
            if (r.user != null) r.user().bump("ads_showed");
            return Json.obj("tid", r.p("tid"));
        });
        s.on("GET", "/api/v2/ads/action/clicked", r -> {
            s.count("clicked");
            s.count("clicked:" + r.p("class"));
            return Json.obj("tid", r.p("tid"));
        });
    }

    private static String key(StubServer.Req r, String cls) {
        return LocalDate.now() + "/" + (r.user == null ? "" : r.user.token) + "/" + cls;
    }
}
