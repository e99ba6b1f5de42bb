package com.yc.dyss.view.activity;

import android.app.AlertDialog;
import android.util.ArrayMap;

import com.yc.dyss.ad.RewardVideoManager;
import com.yc.dyss.net.HttpRequest;
import com.yc.dyss.net.RequestCallback;
import com.yc.dyss.view.dialog.RewardDialog;

/**
 * Video-download tasks (6, 11, 13): a finished video claims the task's reward.
 */
class TaskRewardVideoListener extends RewardVideoManager.RewardListener {
    final LingQuanActivity activity;
    final AlertDialog dialog;
    final int id;

    TaskRewardVideoListener(LingQuanActivity activity, AlertDialog dialog, int id) {
        this.activity = activity;
        this.dialog = dialog;
        this.id = id;
    }

    @Override
    public void onComplete() {
        new HttpRequest(activity.mActivity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> jo) {
                dialog.dismiss();
                RewardDialog.getInstance().show(activity.mContext, activity.parseint(jo.get("double")), activity.parseint(jo.get("coin")), 0,
                        activity.parseint(jo.get("coupon")), activity.tostring(jo.get("ticket")), "", new RewardDialog.RewardDialogListener() {
                            @Override
                            public void onDismiss() {
                                activity.onResume();
                            }
                        });
            }
        }).request("https://api.app.example/api/v2/videodown/index", "id=" + id);
    }
}
