/*
 * Base for the app's screens. onCreate sets mContext and mActivity, then calls onLoadContentView
 * before onLoad, so a subclass sets its layout first and wires its views second. It also gives
 * shared helpers: HTML text setters, lenient conversion of loosely typed values, a one-button tips
 * dialog, WebView and status-bar setup, and a profile refresh that passes AppConfig.userInfo to
 * setProFile. Several helpers are static, so callers without an instance of this class can use
 * them too.
 */
package com.yc.dyss.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.yc.dyss.R;
import com.yc.dyss.config.AppConfig;
import com.yc.dyss.net.RequestCallback;
import com.yc.dyss.update.UpdateChecker;
import com.yc.dyss.view.dialog.ConfirmListener;

import java.math.BigDecimal;

public abstract class BaseActivity extends Activity implements View.OnClickListener {
    /**
     * Both fields refer to this activity and are set in onCreate before onLoad runs.
     */
    public Context mContext;
    public Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        // The order matters: onLoad looks up views, which needs the content view that
        // onLoadContentView sets.
        onLoadContentView();
        onLoad(savedInstanceState);
    }

    protected abstract void onLoadContentView();

    protected abstract void onLoad(Bundle savedInstanceState);

    /**
     * The default does nothing; subclasses override it for views registered through
     * setOnClickListener.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Ids that are absent from the current layout are skipped instead of failing.
     */
    public void setOnClickListener(int[] ids) {
        for (int id : ids) {
            View v = findViewById(id);
            if (v != null) v.setOnClickListener(this);
        }
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void setText(int id, Object value) {
        html((TextView) findViewById(id), value);
    }

    public void setText(View parent, int id, Object value) {
        html((TextView) parent.findViewById(id), value);
    }

    public void setText(Window window, int id, Object value) {
        html((TextView) window.findViewById(id), value);
    }

    public static void html(TextView view, Object value) {
        // Null shows as empty text, and any other value goes through String.valueOf, so numbers
        // can be passed directly; the text is then parsed as HTML.
        if (view != null) view.setText(Html.fromHtml(value == null ? "" : String.valueOf(value), Html.FROM_HTML_MODE_LEGACY));
    }

    public String tostring(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    // any number or numeric text; 0 when there is none
    public int parseint(Object o) {
        return toInt(o);
    }

    /**
     * Goes through BigDecimal, so decimal text is truncated: "12.9" gives 12, " 7 " gives 7, and
     * "abc" gives 0.
     */
    public static int toInt(Object o) {
        if (o instanceof Number) return ((Number) o).intValue();
        if (o == null) return 0;
        try {
            return new BigDecimal(String.valueOf(o).trim()).intValue();
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean strempty(Object o) {
        return o == null || String.valueOf(o).isEmpty();
    }

    public int diptopx(int dp) {
        // Rounds half up: 10 dp at density 2.75 is 27.5, which gives 28 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    // 18.7500 -> "18.75", 100.0 -> "100"
    public String delzero(Double d) {
        if (d == null) return "0";
        // String.valueOf comes first so the digits match the printed double, and toPlainString
        // keeps 100 from turning into 1E+2.
        return new BigDecimal(String.valueOf(d)).stripTrailingZeros().toPlainString();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showCustomTipsDialog(String title, String msg) {
        showTipsDialog(title, msg, "好的", true, null);
    }

    // one-button dialog: title, HTML message, button text; cancelable = closes by back/outside touch
    public void showTipsDialog(String title, String msg, String button, boolean cancelable, ConfirmListener listener) {
        showTips(this, title, msg, button, cancelable, listener);
    }

    public static AlertDialog showTips(Activity activity, String title, String msg, String button, boolean cancelable,
                                       ConfirmListener listener) {
        // show() is called before the window content is replaced, so the dialog's window exists
        // when the custom layout is set on it.
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(cancelable);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_tips);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        html((TextView) window.findViewById(R.id.tips_title), title);
        html((TextView) window.findViewById(R.id.tips_content), msg);
        html((TextView) window.findViewById(R.id.tips_ok), button);
        // The confirm button dismisses the dialog and then calls the listener, if one was given;
        // the close button only dismisses.
        window.findViewById(R.id.tips_ok).setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) listener.onConfirm();
        });
        window.findViewById(R.id.tips_close).setOnClickListener(v -> dialog.dismiss());
        return dialog;
    }

    public void initListView(ListView listView, BaseAdapter adapter) {
        listView.setDivider(null);
        listView.setAdapter(adapter);
    }

    public void initWebView(WebView webView) {
        setupWeb(webView);
    }

    public static void setupWeb(WebView webView) {
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        // Lets HTTP resources load inside HTTPS pages.
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }

    public int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform dimension is not found.
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    public void setStatusBarFullTransparent(boolean darkIcons) {
        transparentStatusBar(getWindow(), darkIcons);
    }

    public static void transparentStatusBar(Window window, boolean darkIcons) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Layout-fullscreen lets the content draw under the transparent bar; the light-status-bar
        // flag switches the icons to dark.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (darkIcons) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        window.getDecorView().setSystemUiVisibility(flags);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    // colours the status bar; immersive draws the content under it
    public void setStatusBar(int colorRes, boolean immersive, boolean darkIcons) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Without immersive the flags start at 0, which also clears any layout-fullscreen flag set
        // earlier.
        int flags = immersive ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE : 0;
        if (darkIcons) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        window.getDecorView().setSystemUiVisibility(flags);
        window.setStatusBarColor(getResources().getColor(colorRes, getTheme()));
    }

    // profile refresh: AppConfig.userInfo, then setProFile
    public void updateuser() {
        new UpdateChecker(this, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // The callback can arrive after the screen has closed, so a finishing activity
                // skips the profile update.
                if (!isFinishing()) setProFile(AppConfig.userInfo);
            }
        }).update();
    }

    /**
     * Does nothing by default; screens that show profile data override it.
     */
    protected void setProFile(ArrayMap<String, Object> data) {
    }

    // closes every screen of the task
    public void exitApp() {
        finishAffinity();
    }
}
