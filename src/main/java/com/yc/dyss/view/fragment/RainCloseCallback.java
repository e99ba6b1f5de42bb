/*
 * Callback for the rain dialog's close request, usable from HomeFragment or HomeSdkFragment. Both
 * success and a server-reported failure end in close, so the dialog is dismissed and the shared
 * AppConfig flags are cleared either way.
 */
package com.yc.dyss.view.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.util.ArrayMap;

import com.yc.dyss.config.AppConfig;
import com.yc.dyss.net.RequestCallback;

// the server took the rain dialog's close: close it, free both rain flags, show the entry's new state
class RainCloseCallback extends RequestCallback {
    private final Runnable refresh;
    private final AlertDialog dialog;

    RainCloseCallback(HomeFragment fragment, AlertDialog dialog) {
        // Each constructor captures that fragment's refreshRedEnvelope as a Runnable, so close
        // works without knowing which fragment type it serves.
        this.refresh = fragment::refreshRedEnvelope;
        this.dialog = dialog;
    }

    RainCloseCallback(HomeSdkFragment fragment, AlertDialog dialog) {
        this.refresh = fragment::refreshRedEnvelope;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> data) {
        close();
    }

    @Override
    public void onFailure(ArrayMap<String, Object> data, Context context) {
        // super keeps the base failure handling before the dialog is closed.
        super.onFailure(data, context);
        close();
    }

    private void close() {
        dialog.dismiss();
        AppConfig.rainDialogShown = false;
        AppConfig.dialogShowing = false;
        refresh.run();
    }
}
