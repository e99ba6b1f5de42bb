/*
 * Loads the ref page in a WebView and, for an unclaimed row, posts a delayed claim on the
 * main-thread handler. The claim sends the row id to the server; on success it maps double, coin
 * and ticket to the result extras and shows a toast with the coins. onDestroy removes the pending
 * claim, so leaving the page before READ_MS means no request is sent.
 */
package com.yc.dyss.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;
import android.webkit.WebView;

import com.yc.dyss.R;
import com.yc.dyss.net.HttpRequest;
import com.yc.dyss.net.RequestCallback;
import com.yc.dyss.view.BaseActivity;

// A "看看赚" page: shows ref under title; after READ_MS on the page an unclaimed row claims its
// coins and the result (fb_num, fb_jinbi, fb_str) goes back to the record list.
public class KanKanDetailActivity extends BaseActivity {
    /**
     * 30000 ms, that is thirty seconds on the page before the claim is sent.
     */
    static final int READ_MS = 30000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as a single Runnable instance so that removeCallbacks in onDestroy cancels exactly the
     * one that was posted.
     */
    private final Runnable claim = this::claimReward;

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_kankan_detail);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        findViewById(R.id.back).setOnClickListener(v -> finish());
        setText(R.id.name, getIntent().getStringExtra("title"));
        WebView webView = findViewById(R.id.webview);
        initWebView(webView);
        webView.loadUrl(getIntent().getStringExtra("ref"));
        // A row already claimed, with is_ok other than 0, schedules nothing.
        if (getIntent().getIntExtra("is_ok", 0) == 0) handler.postDelayed(claim, READ_MS);
    }

    private void claimReward() {
        new HttpRequest(mContext, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                Intent result = new Intent();
                result.putExtra("fb_num", parseint(data.get("double")));
                result.putExtra("fb_jinbi", parseint(data.get("coin")));
                result.putExtra("fb_str", tostring(data.get("ticket")));
                // The result is only set here; the screen stays open until the user leaves it.
                setResult(RESULT_OK, result);
                showToast("已领取" + data.get("coin") + "金币");
            }
        }).request("https://app.example/api/v2/kan/index", "id=" + getIntent().getIntExtra("id", 0));
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(claim);
        super.onDestroy();
    }
}
