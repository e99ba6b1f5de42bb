/*
 * Fills a ListView with Baidu content items that the app draws itself. onLoad adds the list to the
 * news frame and asks NativeCPUManager for page 1 of the channel it shares with
 * BdNewsListActivity, 15 items per page. Each answer is appended to items, and the adapter is told
 * to redraw. The adapter picks one of three row layouts per item and keeps each row's holder in
 * its tag, so the view type, the layout index and the holder class must stay in step. Load errors
 * and the other SDK events are ignored.
 */
package com.yc.dyss.view.activity.bdnews;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.baidu.mobads.sdk.api.IBasicCPUData;
import com.baidu.mobads.sdk.api.NativeCPUManager;
import com.yc.dyss.R;
import com.yc.dyss.view.activity.TitleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The Baidu content feed drawn by the app: one row layout per kind (three pictures, video, one
 * picture); an item opens its landing page.
 */
public class BdNewsCustomListActivity extends TitleActivity implements NativeCPUManager.CPUAdListener {
    /**
     * Indexed by view type: 0 is the three-picture row, 1 the video row and 2 the one-picture row.
     */
    private static final int[] LAYOUTS = {R.layout.list_item_news_template_threepics, R.layout.list_item_news_template_video,
            R.layout.list_item_news_template_onepic};
    private final List<IBasicCPUData> items = new ArrayList<>();
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of entries in LAYOUTS, because ListView keeps a separate pool
            // of recycled rows for each type.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            IBasicCPUData data = items.get(position);
            // A video item gets type 1 whatever its pictures. Otherwise three or more small images
            // give type 0 and fewer give type 2; an article with two small images, for example,
            // gets the one-picture row.
            return "video".equals(data.getType()) ? 1 : data.getSmallImageUrls().size() >= 3 ? 0 : 2;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            int type = getItemViewType(position);
            // ListView only hands back a recycled row of the same type, so a reused view already
            // holds the right holder. A new row gets its holder once and keeps it in the tag.
            if (view == null) {
                view = getLayoutInflater().inflate(LAYOUTS[type], parent, false);
                view.setTag(type == 0 ? new ThreePicsViewHolder(view) : type == 1 ? new VideoViewHolder(view) : new OnePicViewHolder(view));
            }
            ((AbstractViewHolder) view.getTag()).bindData(items.get(position), position);
            return view;
        }
    };

    public BdNewsCustomListActivity() {
        super("百度资讯");
    }

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_bd_news);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        super.onLoad(savedInstanceState);
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        ((ViewGroup) findViewById(R.id.news_frame)).addView(list);
        NativeCPUManager manager = new NativeCPUManager(this, BdNewsListActivity.APP_ID, this);
        manager.setPageSize(15);
        manager.loadAd(1, BdNewsListActivity.CHANNEL, true);
    }

    @Override
    public void onAdLoaded(List<IBasicCPUData> list) {
        // Each answer is added after the items already held.
        items.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * A failed load is dropped, and the list stays as it is.
     */
    @Override
    public void onAdError(String message, int code) {
    }

    @Override
    public void onLpCustomEventCallBack(HashMap<String, Object> eventData, NativeCPUManager.DataPostBackListener callback) {
    }

    @Override
    public void onDisLikeAdClick(int position, String reason) {
    }

    @Override
    public void onVideoDownloadFailed() {
    }

    @Override
    public void onVideoDownloadSuccess() {
    }

    @Override
    public void onExitLp() {
    }
}
