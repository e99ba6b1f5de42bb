// Helper of the ad stand-ins (GroMore, AnyThink, Baidu, xlx voice): the plain ad view they draw and the posted
// callback chains they report through. Not an SDK class.
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public final class AdBox {
    public static final int GROMORE = 0xFF2F5DC8, ANYTHINK = 0xFFC8561E, BAIDU = 0xFF2E7D32, XLX = 0xFF7B1FA2;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdBox() {}

    /** A coloured box with the word 广告 and the ad kind; a tap runs onClick. */
    public static TextView view(Context ctx, int color, String kind, Runnable onClick) {
        TextView v = new TextView(ctx);
        v.setText("广告 " + kind);
        v.setTextColor(Color.WHITE);
        v.setTextSize(18);
        v.setGravity(Gravity.CENTER);
        v.setBackgroundColor(color);
        v.setMinHeight((int) (80 * ctx.getResources().getDisplayMetrics().density));
        if (onClick != null) v.setOnClickListener(x -> onClick.run());
        return v;
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    /** Runs the steps in turn on the main looper, each posted after the one before has run. */
    public static void chain(Runnable... steps) {
        next(steps, 0);
    }

    private static void next(Runnable[] steps, int i) {
        if (i < steps.length) MAIN.post(() -> {
            steps[i].run();
            next(steps, i + 1);
        });
    }

    /**
     * A full-screen ad: shows the box in a dialog over the activity, runs the steps in turn and
     * takes the dialog down just before the last one (the close callback).
     */
    public static void fullScreen(Activity a, int color, String kind, Runnable onClick, Runnable... steps) {
        MAIN.post(() -> {
            Dialog d = null;
            if (a != null && !a.isFinishing()) {
                d = new Dialog(a, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                d.setContentView(view(a, color, kind, onClick));
                d.setCancelable(false);
                d.show();
            }
            final Dialog dialog = d;
            Runnable[] all = steps.clone();
            Runnable close = all[all.length - 1];
            all[all.length - 1] = () -> {
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                close.run();
            };
            chain(all);
        });
    }
}
