package com.yc.dyss.view.activity;

import android.content.Intent;

import com.yc.dyss.view.dialog.ConfirmListener;

// "领提现券" in the coupon help dialog: the coupon tasks, for result 1 like the panel's button
public class CouponTipListener extends ConfirmListener {
    private final TiXianActivity activity;

    public CouponTipListener(TiXianActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.startActivityForResult(new Intent(activity, LingQuanActivity.class), 1);
    }
}
