/*
 * Success handler for the start request of the install tasks, wired from TaskDialogCallback. It
 * stores the ticket and resets the play time in TaskFragment's static fields, and registers a
 * package-added receiver once per fragment. It then plays a reward video whose completion swaps
 * the intro dialog for the first install countdown.
 */
package com.yc.dyss.view.fragment;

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
class TaskStartCallback extends RequestCallback {
    final TaskDialogCallback owner;
    final AlertDialog introDialog;

    TaskStartCallback(TaskDialogCallback owner, AlertDialog introDialog) {
        this.owner = owner;
        this.introDialog = introDialog;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> response) {
        TaskFragment fragment = owner.fragment;
        TaskFragment.downloadTicket = fragment.toText(response.get("ticket"));
        TaskFragment.accumulatedPlayTime = 0;
        // The null check keeps repeated starts from registering a second receiver on the same
        // fragment.
        if (fragment.packageAddedReceiver == null) {
            fragment.packageAddedReceiver = fragment.new PackageAddedReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            // ACTION_PACKAGE_ADDED broadcasts carry a package: URI, so without this data scheme
            // the filter would match nothing.
            filter.addDataScheme("package");
            fragment.activity.registerReceiver(fragment.packageAddedReceiver, filter);
        }
        RewardVideoManager.getInstance().showRewardVideo(fragment.activity, 25, "", new RewardVideoManager.RewardListener() {
            @Override
            public void onComplete() {
                introDialog.dismiss();
                fragment.showInstallCountdown(0);
            }
        });
    }
}
