/*
 * Common base for the app's fragments. onCreateView inflates the subclass's layout and hands the
 * root to initView, and most helpers delegate to static BaseActivity utilities using the stored
 * activity or root view. onAttach must run before any helper that touches activity, and
 * onCreateView before findView or setHtmlText, since both fields start out null. Subclasses may
 * override onUserInfoUpdated, which checkUpdate feeds, and onBackPressed.
 */
package com.yc.dyss.view.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.yc.dyss.config.AppConfig;
import com.yc.dyss.net.RequestCallback;
import com.yc.dyss.update.UpdateChecker;
import com.yc.dyss.view.BaseActivity;
import com.yc.dyss.view.dialog.ConfirmListener;

public abstract class BaseFragment extends Fragment {
    public Activity activity;
    private View rootView;

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host context is an Activity. It is kept so helpers and subclasses
        // can start activities and reach the window.
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView(rootView);
        return rootView;
    }

    public View findView(int id) {
        return rootView.findViewById(id);
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(activity, cls));
    }

    public void setImmersiveStatusBar(boolean darkIcons) {
        BaseActivity.transparentStatusBar(activity.getWindow(), darkIcons);
    }

    public int getStatusBarHeight() {
        // Looks up the status bar height by resource name. getIdentifier yields 0 when the dimen
        // is absent, so the method returns 0 instead of failing.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    public void setHtmlText(int id, Object value) {
        BaseActivity.html((TextView) findView(id), value);
    }

    public void setViewHtmlText(View parent, int id, Object value) {
        BaseActivity.html((TextView) parent.findViewById(id), value);
    }

    public void setWindowHtmlText(Window window, int id, Object value) {
        if (window != null) BaseActivity.html((TextView) window.findViewById(id), value);
    }

    public void setActivityHtmlText(Activity a, int id, Object value) {
        BaseActivity.html((TextView) a.findViewById(id), value);
    }

    public int toInt(Object o) {
        return BaseActivity.toInt(o);
    }

    public String toText(Object o) {
        // null becomes "", and anything else becomes its String.valueOf text; for example 120
        // gives "120".
        return o == null ? "" : String.valueOf(o);
    }

    public boolean isBlank(Object o) {
        // Whitespace-only values count as blank: "  " is blank, "0" is not.
        return o == null || String.valueOf(o).trim().isEmpty();
    }

    // one-button dialog like BaseActivity.showTipsDialog
    public void showConfirmDialog(String title, String msg, String button, boolean cancelable, ConfirmListener listener) {
        BaseActivity.showTips(activity, title, msg, button, cancelable, listener);
    }

    public void setupWebView(WebView webView) {
        BaseActivity.setupWeb(webView);
    }

    // profile refresh: AppConfig.userInfo, then onUserInfoUpdated
    public void checkUpdate() {
        new UpdateChecker(activity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // isAdded skips the hook when the fragment was detached while the profile request
                // ran.
                if (isAdded()) onUserInfoUpdated(AppConfig.userInfo);
            }
        }).update();
    }

    protected void onUserInfoUpdated(ArrayMap<String, Object> userInfo) {
    }

    // back key forwarded by MainActivity; true = consumed
    public boolean onBackPressed() {
        return false;
    }
}
