// Stand-in for Baidu Mobads CpuAdView: a list of the channel's generated feed, one page more per
// requestData; a tap opens the item's landing page (AppActivity).
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.AdBox;

public class CpuAdView extends FrameLayout {
    private static final int PAGE = 15;
    private final int channelId;
    private final CpuAdViewInternalStatusListener listener;
    private final List<IBasicCPUData> items = new ArrayList<>();
    private final ArrayAdapter<String> adapter;

    public interface CpuAdViewInternalStatusListener {
        void loadDataError(String message);

        void onAdClick();

        void onAdImpression(String id);

        void onContentClick();

        void onContentImpression(String id);

        void onExitLp();

        void onLpContentStatus(Map<String, Object> data);
    }

    /**
     * appId and param are ignored; the feed is a plain list of item titles instead of the SDK's
     * content page.
     */
    public CpuAdView(Context context, String appId, int channelId, CPUWebAdRequestParam param,
                     CpuAdViewInternalStatusListener listener) {
        super(context);
        this.channelId = channelId;
        this.listener = listener;
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = new ListView(context);
        list.setBackgroundColor(0xFFFFFFFF);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            listener.onContentClick();
            items.get(position).handleClick(view);
        });
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Each call appends the next 15 items, numbered from items.size() + 1 when the posted task
     * runs: the first call gives items 1–15, the second 16–30. No ad or content impression
     * callback is ever made.
     */
    public void requestData() {
        AppActivity.Lp lp = new AppActivity.Lp() {
            @Override
            public void status(String act) {
                Map<String, Object> data = new HashMap<>();
                data.put("act", act);
                listener.onLpContentStatus(data);
            }

            @Override
            public void exit() {
                listener.onExitLp();
            }
        };
        AdBox.post(() -> {
            for (IBasicCPUData item : CpuItem.page(channelId, items.size() + 1, PAGE, lp)) {
                items.add(item);
                adapter.add(item.getTitle());
            }
        });
    }
}
