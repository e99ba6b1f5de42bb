/*
 * A ScrollView that passes each scroll change to one optional listener and can be told to stop
 * intercepting touches. After setInterceptTouchEvent(false), drags go to the child views, and the
 * scroll view no longer starts scrolling from them.
 */
package com.yc.dyss.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

// ScrollView that reports its scroll and can stop taking drags from the content inside it
public class CustomScrollView extends ScrollView {
    private OnScrollChangedListener listener;
    private boolean intercept = true;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    public void setInterceptTouchEvent(boolean intercept) {
        this.intercept = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When intercept is false, the && short-circuits, so the parent's interception logic does
        // not run at all.
        return intercept && super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // super runs first, so the view's own scroll handling is done before the listener sees the
        // new position.
        if (listener != null) listener.onScrollChanged(this, l, t, oldl, oldt);
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(CustomScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }
}
