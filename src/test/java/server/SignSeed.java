package server;

import java.time.LocalDate;

// Test seeding for the sign-in, record and start screens: state a new user cannot reach within one
// day, and answers the server gives only elsewhere.
public class SignSeed {
    /** From now on the path answers this object, whatever the request. */
    public static void answer(StubServer s, String method, String path, Object... keysAndValues) {
        s.on(method, path, r -> Json.obj(keysAndValues));
    }

    // a streak of `days` that ended yesterday, so today is still open
    public static void streak(StubServer s, String token, int days) {
        synchronized (s) {
            User u = s.byToken.get(token);
            u.streak = days;
            u.lastSign = LocalDate.now().minusDays(1).toString();
        }
    }

    public static void coinRecords(StubServer s, String token, int n) {
        synchronized (s) {
            for (int i = 0; i < n; i++) s.byToken.get(token).coin(10, "签到");
        }
    }

    public static void fragments(StubServer s, String token, double n) {
        synchronized (s) {
            s.byToken.get(token).fragment(n, "签到");
        }
    }
}
