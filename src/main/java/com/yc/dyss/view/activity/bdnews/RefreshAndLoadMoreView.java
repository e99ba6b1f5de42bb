/*
 * Wraps a ListView below a hidden header line and turns two gestures into listener calls. When
 * scrolling stops with the last row visible, onLoadMore is called. A downward drag of more than 80
 * dp while the list is at its top shows the header and calls onRefresh. The loading and refreshing
 * flags block both gestures until the host calls finishLoading, which clears both flags and hides
 * the header.
 */
package com.yc.dyss.view.activity.bdnews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

// a ListView that asks for more at its end and for a refresh when pulled down at its top
public class RefreshAndLoadMoreView extends LinearLayout {
    private final ListView listView;
    private final TextView header;
    private LoadAndRefreshListener listener;
    private boolean refreshing;
    private boolean loading;
    private float downY;

    public RefreshAndLoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setText("正在刷新…");
        header.setVisibility(GONE);
        // The header is 40 dp tall and stays gone until a refresh starts.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, dp(40)));
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                // getCount() > 0 stops an empty list from asking for more: with no rows,
                // getLastVisiblePosition() and getCount() - 1 would both be -1 and would match.
                if (state == SCROLL_STATE_IDLE && !loading && !refreshing && listener != null
                        && view.getCount() > 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
                    loading = true;
                    listener.onLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Remembers where the finger went down, so later moves measure the pull from that
            // point.
            downY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && !loading && listener != null
                && e.getY() - downY > dp(80) && !listView.canScrollVertically(-1)) {
            // At density 2.0 the pull must exceed 160 px. canScrollVertically(-1) being false
            // means the list cannot move further up, so it is at its top.
            refreshing = true;
            header.setVisibility(VISIBLE);
            listener.onRefresh();
        }
        // The gesture is only observed here; the parent's answer is returned, so the list still
        // receives the touch.
        return super.onInterceptTouchEvent(e);
    }

    private int dp(int v) {
        // The result is truncated: 40 dp at density 2.75 gives 110 px.
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    public void setLoadAndRefreshListener(LoadAndRefreshListener listener) {
        this.listener = listener;
    }

    public ListView getListView() {
        return listView;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void finishLoading() {
        loading = false;
        refreshing = false;
        header.setVisibility(GONE);
    }

    public interface LoadAndRefreshListener {
        void onLoadMore();

        void onRefresh();
    }
}
