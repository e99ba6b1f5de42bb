/*
 * Shows Baidu content through the SDK's own CpuAdView. onLoad builds the view with the app id and
 * channel, puts it in the news frame and asks it for data. APP_ID and CHANNEL are package-visible
 * and are also read by BdNewsCustomListActivity, so both screens load the same channel. Every
 * status callback below is left empty.
 */
package com.yc.dyss.view.activity.bdnews;

import android.os.Bundle;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.CPUWebAdRequestParam;
import com.baidu.mobads.sdk.api.CpuAdView;
import com.yc.dyss.R;
import com.yc.dyss.view.activity.TitleActivity;

import java.util.Map;

/**
 * The Baidu content feed as the SDK draws it (CpuAdView); an item opens its landing page.
 */
public class BdNewsListActivity extends TitleActivity implements CpuAdView.CpuAdViewInternalStatusListener {
    static final String APP_ID = "YOUR_APP_ID";
    static final int CHANNEL = 1022;

    public BdNewsListActivity() {
        super("百度资讯");
    }

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_bd_news);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        super.onLoad(savedInstanceState);
        // Uses default request parameters from an empty builder.
        CpuAdView view = new CpuAdView(this, APP_ID, CHANNEL, new CPUWebAdRequestParam.Builder().build(), this);
        ((ViewGroup) findViewById(R.id.news_frame)).addView(view);
        view.requestData();
    }

    @Override
    public void loadDataError(String message) {
    }

    @Override
    public void onAdClick() {
    }

    @Override
    public void onAdImpression(String id) {
    }

    @Override
    public void onContentClick() {
    }

    @Override
    public void onContentImpression(String id) {
    }

    @Override
    public void onExitLp() {
    }

    @Override
    public void onLpContentStatus(Map<String, Object> data) {
    }
}
