// Stand-in for the Baidu Mobads content landing page (com.baidu.mobads.sdk.api.AppActivity): shows
// the clicked item's title and its url in a WebView; reports "scroll" and "jump" (a link followed)
// and, when it goes away, the exit to the feed that opened it.
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppActivity extends Activity {
    interface Lp {
        void status(String act);

        void exit();
    }

    /**
     * The listener goes from open to the next onCreate through this static field, so a second open
     * before that replaces it, and an activity the system recreates finds null and reports neither
     * status nor exit.
     */
    private static Lp pending;
    private Lp lp;

    static void open(Context context, CpuItem item, Lp lp) {
        pending = lp;
        Intent intent = new Intent(context, AppActivity.class).putExtra("title", item.title).putExtra("url", item.url);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lp = pending;
        pending = null;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("title"));
        title.setTextSize(20);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setPadding(32, 32, 32, 16);
        root.addView(title);
        WebView web = new WebView(this);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (lp != null) lp.status("jump");
                return false;
            }
        });
        web.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
            if (lp != null) lp.status("scroll");
        });
        root.addView(web, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        web.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (lp != null) lp.exit();
    }
}
