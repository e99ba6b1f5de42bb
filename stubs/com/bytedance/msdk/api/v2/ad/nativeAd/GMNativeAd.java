// Stand-in for GroMore GMNativeAd (express): render() builds the plain ad box with a close mark;
// it reports its show when the view reaches the window, a tap as a click, the mark as a dislike.
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.msdk.api.v2.GMDislikeCallback;
import com.bytedance.msdk.api.v2.ad.GMBaseAd;

import standin.AdBox;

public class GMNativeAd extends GMBaseAd {
    private final Context context;
    private final int widthDp;
    private GMDislikeCallback dislike;
    private GMNativeExpressAdListener listener;
    private View view;
    private boolean destroyed;

    GMNativeAd(Context context, String adUnitId, int widthDp) {
        super(adUnitId);
        this.context = context;
        this.widthDp = widthDp;
    }

    /**
     * Always true here; in GroMore it depends on whether the ad's network offers a dislike.
     */
    public boolean hasDislike() {
        return true;
    }

    public void setDislikeCallback(Activity activity, GMDislikeCallback callback) {
        dislike = callback;
    }

    public void setNativeAdListener(GMNativeExpressAdListener listener) {
        this.listener = listener;
    }

    public View getExpressView() {
        return view;
    }

    public void render() {
        AdBox.post(() -> {
            if (destroyed || listener == null) return;
            FrameLayout frame = new FrameLayout(context);
            frame.addView(AdBox.view(context, AdBox.GROMORE, "信息流", () -> listener.onAdClick()));
            TextView close = new TextView(context);
            close.setText("×");
            close.setTextColor(Color.WHITE);
            close.setPadding(24, 8, 24, 8);
            close.setOnClickListener(v -> {
                if (dislike != null) dislike.onSelected(0, "不感兴趣");
            });
            frame.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            float dp = context.getResources().getDisplayMetrics().density;
            frame.setLayoutParams(new ViewGroup.LayoutParams(widthDp > 0 ? (int) (widthDp * dp)
                    : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            frame.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (!shown) AdBox.post(() -> {
                        if (shown || destroyed) return;
                        shown = true;
                        listener.onAdShow();
                    });
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            view = frame;
            // Height is always 0 here and onRenderFail never fires, whereas GroMore reports the
            // rendered size and can fail rendering.
            listener.onRenderSuccess(widthDp, 0);
        });
    }

    void destroy() {
        destroyed = true;
    }
}
