// Stand-in for AnyThink NativeAd (express): renderAdContainer draws the plain ad box with a close
// mark into the ATNativeAdView; prepare wires the events (impression when shown, click, close).
package com.anythink.nativead.api;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;

import standin.AdBox;

public class NativeAd {
    private final Context context;
    private final ATAdInfo info;
    private final int width, height;
    private ATNativeEventListener events;
    private ATNativeDislikeListener dislike;
    private boolean impressed, destroyed;

    NativeAd(Context context, String placementId, int width, int height) {
        this.context = context;
        this.info = new ATAdInfo(placementId);
        this.width = width;
        this.height = height;
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        events = listener;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
        dislike = listener;
    }

    /**
     * Always true here, so every ad takes the express path; the SDK answers this for each loaded
     * ad.
     */
    public boolean isNativeExpress() {
        return true;
    }

    public void renderAdContainer(ATNativeAdView view, View selfRenderView) {
        view.removeAllViews();
        View box = AdBox.view(context, AdBox.ANYTHINK, "信息流", () -> {
            if (events != null && !destroyed) events.onAdClicked(view, info);
        });
        view.addView(box, new FrameLayout.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView close = new TextView(context);
        close.setText("×");
        close.setTextColor(Color.WHITE);
        close.setPadding(24, 8, 24, 8);
        close.setOnClickListener(v -> {
            if (dislike != null) dislike.onAdCloseButtonClick(view, info);
        });
        view.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void prepare(ATNativeAdView view, View clickView) {
        Runnable impression = () -> AdBox.post(() -> {
            if (impressed || destroyed || events == null) return;
            impressed = true;
            events.onAdImpressed(view, info);
        });
        if (view.isAttachedToWindow()) impression.run();
        else view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                impression.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /**
     * Here this only sets a flag that silences later click and impression callbacks; the views
     * drawn by renderAdContainer stay in place, whereas the SDK releases the ad.
     */
    public void destory() {
        destroyed = true;
    }
}
