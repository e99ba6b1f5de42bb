package com.yc.dyss.pull;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

// A ListView with a footer: while more pages exist, showing the last row asks for the next page.
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {
    private TextView footer;
    private boolean hasMoreData = true, loading;
    private String noMoreMsg = "没有更多了";

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView listView = new ListView(context);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setTextColor(Color.parseColor("#999999"));
        footer.setPadding(0, 30, 0, 30);
        // not selectable, so a tap on it never reaches the item click listener
        listView.addFooterView(footer, null, false);
        listView.setOnScrollListener(this);
        return listView;
    }

    public void setHasMoreData(boolean hasMore) {
        hasMoreData = hasMore;
        footer.setText(hasMore ? "加载中..." : noMoreMsg);
    }

    public void setHasMoreDataMsg(String msg) {
        noMoreMsg = msg;
        if (!hasMoreData) footer.setText(msg);
    }

    // ends the current load; the second flag is the pull-down state, which this list never enters
    public void finishLoading(boolean hasMore, boolean pullDown) {
        loading = false;
        setHasMoreData(hasMore);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        ListView listView = (ListView) view;
        int rows = totalCount - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
        if (scrollLoadEnabled && hasMoreData && !loading && rows > 0 && refreshListener != null
                && firstVisible + visibleCount >= totalCount) {
            loading = true;
            refreshListener.onPullUpToRefresh(this);
        }
    }
}
