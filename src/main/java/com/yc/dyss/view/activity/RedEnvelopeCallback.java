/*
 * Handles the server's answer for an opened envelope. The envelope dialog is closed first, and
 * then QianDaoActivity shows its withdraw dialog, with the answer's "amount" passed as text and
 * its "type" as a number.
 */
package com.yc.dyss.view.activity;

import android.app.AlertDialog;
import android.util.ArrayMap;

import com.yc.dyss.net.RequestCallback;

// an opened streak envelope: the envelope dialog gives way to the payout result
public class RedEnvelopeCallback extends RequestCallback {
    private final QianDaoActivity activity;
    private final AlertDialog dialog;

    public RedEnvelopeCallback(QianDaoActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> data) {
        dialog.dismiss();
        activity.showWithdrawDialog(activity.tostring(data.get("amount")), activity.parseint(data.get("type")));
    }
}
