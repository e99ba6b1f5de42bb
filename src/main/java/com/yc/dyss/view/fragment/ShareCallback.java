package com.yc.dyss.view.fragment;

import android.content.Intent;

import com.yc.dyss.util.AppUtils;
import com.yc.dyss.view.dialog.ConfirmListener;

// "去同步": opens WeChat, where WeChat Sport syncs the steps; the tab re-reads them on resume
class ShareCallback extends ConfirmListener {
    private final BaseFragment fragment;

    ShareCallback(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm() {
        Intent intent = fragment.activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        if (intent == null) {
            AppUtils.showToast(fragment.activity, "同步失败，请先安装微信");
            return;
        }
        fragment.startActivity(intent);
    }
}
