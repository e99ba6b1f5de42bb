package com.yc.dyss.view.fragment;

import android.app.AlertDialog;

import com.yc.dyss.ad.RewardVideoManager;

/**
 * The video tab's red-envelope video: watching it to the end claims the envelope. Either way the
 * ring may run again.
 */
class TaskDialogListener extends RewardVideoManager.RewardListener {
    private final SVideoSdkFragment fragment;
    private final AlertDialog dialog;

    TaskDialogListener(SVideoSdkFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onComplete() {
        fragment.opening = false;
        fragment.requestRedEnvelope(dialog);
    }

    @Override
    public void onFail() {
        fragment.opening = false;
    }
}
