/*
 * Calls the activity's onResume when the voice reward dialog closes, so the task list and pending
 * checks are refreshed.
 */
package com.yc.dyss.view.activity;

import com.yc.dyss.view.dialog.RewardDialog;

class RewardDismissListener extends RewardDialog.RewardDialogListener {
    final VoiceRewardListener rewardListener;

    RewardDismissListener(VoiceRewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    @Override
    public void onDismiss() {
        rewardListener.loadCallback.taskCallback.activity.onResume();
    }
}
