/*
 * A FrameLayout that handles its own touches. On press it records the raw pointer and its own
 * position. Once the finger moves past the touch slop, it moves with setX and setY. On release, a
 * drag is settled into layout margins and a tap becomes a click. FloatingViewManager sets the
 * package-private fields before the view is attached.
 */
package com.yc.dyss.fview;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The floating widget: holds the inflated layout, follows a drag and, when magnet is on, sticks
 * to the nearer side edge when released.
 */
public class FloatingMagnetView extends FrameLayout {
    /**
     * The system's minimum distance, in px, before a move counts as a drag.
     */
    private final int touchSlop;
    /**
     * Raw screen coordinates are used because the view itself moves under the finger, which would
     * shift view-relative coordinates.
     */
    private float downX, downY, startX, startY;
    private boolean dragging;
    boolean magnetEnabled;
    /**
     * Minimum gap above and below the view when it settles; no side margin is applied.
     */
    int edgeMargin;
    FloatingViewListener listener;

    public FloatingMagnetView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = getX();
                startY = getY();
                dragging = false;
                // Returning true on DOWN is what lets this view receive the MOVE and UP events of
                // the gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                // Once the distance passes the slop, dragging stays true for the rest of the
                // gesture, even if the finger comes back.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // setX and setY change the translation, so the layout position stays put until
                    // settle moves it into the margins.
                    setX(startX + dx);
                    setY(startY + dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    settle();
                } else {
                    // A gesture that never passed the slop is treated as a tap.
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture settles a drag but never clicks.
                if (dragging) {
                    settle();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Turns the dragged position into layout margins and reports it. */
    private void settle() {
        dragging = false;
        ViewGroup parent = (ViewGroup) getParent();
        // Without a parent or FrameLayout params, the view keeps its translated position and no
        // move is reported.
        if (parent == null || !(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        // Example: parent 1000 px high, view 100, margin 20 gives maxTop 880; a drop at y 950
        // settles at 880 and one at y 5 at 20. If the view is too tall to fit, maxTop becomes
        // edgeMargin.
        int maxTop = Math.max(edgeMargin, parent.getHeight() - getHeight() - edgeMargin);
        int top = (int) Math.max(edgeMargin, Math.min(maxTop, getY()));
        // Clamped to [0, parentWidth - width]; a view wider than its parent settles at 0.
        int left = (int) Math.max(0, Math.min(parent.getWidth() - getWidth(), getX()));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.topMargin = top;
        if (magnetEnabled) {
            // Compares centres. With parent 1080 and view 200, left 400 gives centre 500 < 540 and
            // goes left; left 460 gives 560 and goes right.
            boolean right = left + getWidth() / 2 >= parent.getWidth() / 2;
            lp.gravity = right ? Gravity.RIGHT : Gravity.LEFT;
            lp.leftMargin = 0;
            left = right ? parent.getWidth() - getWidth() : 0;
        } else {
            lp.gravity = Gravity.LEFT;
            lp.leftMargin = left;
        }
        // Translation is cleared once the margins hold the position; otherwise the offset would be
        // applied twice.
        setTranslationX(0);
        setTranslationY(0);
        setLayoutParams(lp);
        if (listener != null) {
            // Reports the position after clamping and snapping, with left as the snapped edge when
            // magnet is on.
            listener.onMoved(left, top);
        }
    }

    @Override
    public boolean performClick() {
        // super runs any OnClickListener and the accessibility event before the floating listener
        // is told.
        super.performClick();
        if (listener != null) {
            listener.onClick(this);
        }
        return true;
    }

    /**
     * Does nothing when the view is null or not inside a ViewGroup.
     */
    static void detach(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
