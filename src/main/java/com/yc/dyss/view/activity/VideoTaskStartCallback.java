/*
 * Starts a timed video task once the server returns a ticket. The ticket goes into
 * LingQuanActivity's static taskTicket and the accumulated time restarts at zero; both values are
 * shared with the rest of that activity. A package-added receiver is registered so that installs
 * are seen during the task. Only after the reward video completes does the intro dialog close and
 * the countdown dialog open at step 0.
 */
package com.yc.dyss.view.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.ArrayMap;

import com.yc.dyss.ad.RewardVideoManager;
import com.yc.dyss.net.RequestCallback;

/**
 * Answer of videodown3/start for tasks 30/31: keeps the ticket, listens for the install, plays the
 * ad, and after it opens the first countdown dialog in place of the intro.
 */
class VideoTaskStartCallback extends RequestCallback {
    final TaskDialogCallback owner;
    final AlertDialog introDialog;

    VideoTaskStartCallback(TaskDialogCallback owner, AlertDialog introDialog) {
        this.owner = owner;
        this.introDialog = introDialog;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> jo) {
        LingQuanActivity activity = owner.activity;
        LingQuanActivity.taskTicket = activity.tostring(jo.get("ticket"));
        LingQuanActivity.accumulatedTime = 0;
        // The null check stops a second start on the same activity from registering a second
        // receiver.
        if (activity.packageAddedReceiver == null) {
            activity.packageAddedReceiver = activity.new PackageAddedReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            // ACTION_PACKAGE_ADDED broadcasts carry a package: URI, so without this data scheme
            // the filter would match none of them.
            filter.addDataScheme("package");
            activity.mActivity.registerReceiver(activity.packageAddedReceiver, filter);
        }
        RewardVideoManager.getInstance().showRewardVideo(activity.mActivity, 25, "", new RewardVideoManager.RewardListener() {
            @Override
            public void onComplete() {
                introDialog.dismiss();
                activity.showCountdownDialog(0);
            }
        });
    }
}
