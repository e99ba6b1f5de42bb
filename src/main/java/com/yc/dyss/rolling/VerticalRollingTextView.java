/*
 * Shows one adapter line at a time. startRolling shows the first line and schedules the next
 * runnable, which advances the index, slides the new line in and schedules itself again every 3 s.
 * Rolling stops when a new adapter is set, when startRolling runs again, or when the view leaves
 * the window; only startRolling starts it again.
 */
package com.yc.dyss.rolling;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

// one line at a time; every 3 s the next line slides up into place
public class VerticalRollingTextView extends TextView {
    private DataSetAdapter adapter;
    private int index;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // Wraps around: with 3 lines, the index runs 0, 1, 2, 0.
            index = (index + 1) % adapter.getCount();
            setText(adapter.getTextAt(index));
            // The new text starts one view-height below and slides up over 400 ms.
            TranslateAnimation in = new TranslateAnimation(0, 0, getHeight(), 0);
            in.setDuration(400);
            startAnimation(in);
            postDelayed(this, 3000);
        }
    };

    public VerticalRollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
    }

    // sets the lines without starting
    public void setDataSetAdapterQuiet(DataSetAdapter adapter) {
        // The pending step is cancelled first, so it never reads the replaced adapter.
        removeCallbacks(next);
        this.adapter = adapter;
        index = 0;
    }

    public void startRolling() {
        removeCallbacks(next);
        if (adapter == null || adapter.getCount() == 0) return;
        index = 0;
        setText(adapter.getTextAt(0));
        // A single line is shown without rolling.
        if (adapter.getCount() > 1) postDelayed(next, 3000);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this, the posted step would keep rescheduling itself after the view is gone.
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
