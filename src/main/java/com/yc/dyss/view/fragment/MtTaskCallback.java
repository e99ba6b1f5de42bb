package com.yc.dyss.view.fragment;

import android.content.Intent;
import android.util.ArrayMap;

import com.yc.dyss.net.RequestCallback;
import com.yc.dyss.view.WebActivity;

/**
 * Task 18: opens the link the server gives in the in-app browser.
 */
class MtTaskCallback extends RequestCallback {
    final TaskFragment fragment;

    MtTaskCallback(TaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> response) {
        Intent intent = new Intent(fragment.activity, WebActivity.class);
        intent.putExtra("ref", fragment.toText(response.get("url")));
        intent.putExtra("title", fragment.toText(response.get("title")));
        fragment.startActivity(intent);
    }
}
