/*
 * Closing the voice-ad reward dialog walks back through the reward listener, load callback and
 * task callback to the task fragment and calls its onResume, which repaints and reloads the task
 * screen.
 */
package com.yc.dyss.view.fragment;

import com.yc.dyss.view.dialog.RewardDialog;

class RewardDialogCloseListener extends RewardDialog.RewardDialogListener {
    final VoiceAdRewardListener rewardListener;

    RewardDialogCloseListener(VoiceAdRewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    @Override
    public void onDismiss() {
        rewardListener.loadCallback.taskCallback.fragment.onResume();
    }
}
