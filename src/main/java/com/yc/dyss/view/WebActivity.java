/*
 * Shows one web page in a WebView with a title bar. The start URL comes from the 'ref' extra. The
 * header text comes from the 'title' extra or, when 'setwebtitle' is true, from each page's own
 * title. The back button and back key both step back through WebView history and close the screen
 * only when no history is left. Link taps and downloads are routed by the WebViewClient and
 * download listener set in onLoad.
 */
package com.yc.dyss.view;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.pangrowthsdk.R;
import com.yc.dyss.util.DownloadTask;

public class WebActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_web);
        setStatusBar(R.color.white, false, true);
    }

    private void loadUrl(String url) {
        // Nothing loads before onLoad has assigned webView, or when strempty rejects the url.
        // runOnUiThread runs the load at once on the UI thread and posts it from any other thread.
        if (webView != null && !strempty(url))
            runOnUiThread(() -> webView.loadUrl(url));
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        webView = (WebView) findViewById(R.id.webwebwebweb);
        initWebView(webView);
        if (getIntent().hasExtra("ref"))
            loadUrl(getIntent().getStringExtra("ref"));
        if (getIntent().hasExtra("title")) {
            setText(R.id.name, getIntent().getStringExtra("title"));
        }
        // Together the two checks mean only an explicit true installs the title-updating chrome
        // client.
        if (getIntent().hasExtra("setwebtitle") && getIntent().getBooleanExtra("setwebtitle", false)) {
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    setText(R.id.name, title);
                }
            });
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Reject pages with invalid certificates.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The 'http' prefix already matches https links. Below API 26 such links are
                // loaded through loadUrl and consumed. From API 26 on they fall through to the
                // default handling.
                if (url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp")) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        loadUrl(url);
                        return true;
                    }
                } else {
                    // Hand other URL schemes to an external app.
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning true even when no app accepts the intent keeps the WebView from
                    // trying to load the scheme itself.
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);

            }
        });
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            // Each download gets the current millisecond time as its first text argument.
            new DownloadTask(mContext, String.valueOf(System.currentTimeMillis()), url, null, false);
        });
        setOnClickListener(new int[]{R.id.back});
    }
}
