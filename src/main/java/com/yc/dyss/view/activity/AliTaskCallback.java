/*
 * On a successful server response, opens WebActivity from the owning LingQuanActivity, with the
 * response's url as the ref extra and its title as the title extra.
 */
package com.yc.dyss.view.activity;

import android.content.Intent;
import android.util.ArrayMap;

import com.yc.dyss.net.RequestCallback;
import com.yc.dyss.view.WebActivity;

/**
 * Task 16: opens the link the server gives in the in-app browser.
 */
class AliTaskCallback extends RequestCallback {
    final LingQuanActivity activity;

    AliTaskCallback(LingQuanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> jo) {
        Intent intent = new Intent(activity.mActivity, WebActivity.class);
        // tostring turns a missing key into an empty string instead of a null extra.
        intent.putExtra("ref", activity.tostring(jo.get("url")));
        intent.putExtra("title", activity.tostring(jo.get("title")));
        activity.startActivity(intent);
    }
}
