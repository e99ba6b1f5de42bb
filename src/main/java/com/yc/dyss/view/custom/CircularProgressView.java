/*
 * Draws a pale full-circle track with an orange arc over it; the arc's sweep is progress out of
 * max. start() replaces any running fill with a linear animator from 0 to max that feeds
 * setProgress, and calls the listener when that animator ends. Only the animator stored in the
 * animator field may report its end. stop() and a new start() clear or replace that field first,
 * so a cancelled animator's end callback no longer finds itself current and stays silent.
 */
package com.yc.dyss.view.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A ring that fills clockwise. start() runs it from 0 to max over a duration and then reports
 * the end once.
 */
public class CircularProgressView extends View {
    public interface ProgressFinishListener {
        void onFinish();
    }

    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;
    private ValueAnimator animator;

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 4 dp wide, converted to pixels and shared by both paints.
        float w = 4 * getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(w);
        track.setColor(Color.parseColor("#FFE0B2"));
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(w);
        arc.setStrokeCap(Paint.Cap.ROUND);
        arc.setColor(Color.parseColor("#FF6D00"));
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void start(int max, int durationMs, ProgressFinishListener listener) {
        stop();
        this.max = max;
        ValueAnimator a = ValueAnimator.ofInt(0, max);
        // Negative durations are turned into 0, because ValueAnimator refuses a negative duration
        // with an exception.
        a.setDuration(Math.max(0, durationMs));
        a.setInterpolator(new LinearInterpolator());
        a.addUpdateListener(v -> setProgress((Integer) v.getAnimatedValue()));
        a.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cancelling also fires onAnimationEnd, so this identity check is what keeps
                // stop() and a restart from reporting a finish.
                if (animator == a) {
                    animator = null;
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
            }
        });
        animator = a;
        a.start();
    }

    /** Stops a running fill without reporting its end and empties the ring. */
    public void stop() {
        ValueAnimator a = animator;
        // The field is cleared before cancel, because cancel calls onAnimationEnd at once and the
        // check in that callback must already see a different value.
        animator = null;
        if (a != null) {
            a.cancel();
        }
        setProgress(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke width so the line is not clipped at the view's
        // edges.
        float inset = track.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(oval, track);
        // The sweep starts at the top (-90 degrees) and runs clockwise. Math.max(1, max) avoids a
        // division by zero. With max 30 and progress 10 the arc spans 120 degrees.
        canvas.drawArc(oval, -90, 360f * progress / Math.max(1, max), false, arc);
    }
}
