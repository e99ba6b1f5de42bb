/*
 * Drives one voice ad. getRewardInfo sets the reward text the ad shows. Each reward check is sent
 * to the server, and RewardCallback adds the returned amounts to these fields. The reward dialog
 * opens once a check has returned and the ad has closed, in whichever order the two happen.
 */
package com.yc.dyss.view.activity;

import com.xlx.speech.voicereadsdk.bean.AdReward;
import com.xlx.speech.voicereadsdk.entrance.SimpleVoiceAdListener;
import com.yc.dyss.net.HttpRequest;
import com.yc.dyss.util.AppUtils;
import com.yc.dyss.view.dialog.RewardDialog;

class VoiceRewardListener extends SimpleVoiceAdListener {
    /**
     * Running totals filled in by RewardCallback and shown in the reward dialog.
     */
    int rewardCoin = 0;
    int rewardCoupon = 0;
    String rewardMessage = "";
    boolean rewarded = false;
    boolean adClosed = false;
    /**
     * Keeps the reward dialog to one showing, even when onAdClose runs both from the SDK and from
     * RewardCallback.
     */
    private boolean closed = false;
    final VoiceAdLoadCallback loadCallback;

    VoiceRewardListener(VoiceAdLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public AdReward getRewardInfo(float ecpm, AdReward adReward, int stepNum, boolean complete) {
        // ecpm是千次曝光单价，需要除以1000
        float reward_jinbi = ecpm / 1000;
        double ec = 0.5;
        // With ecpm 20, reward_jinbi is 0.02 and jinbi is round(0.02 × 10000 × 0.5) = 100; the
        // coupon part is round(0.02 × 800 × 0.5) = 8, shown only when ecpm is above 10.
        int jinbi = Math.round(reward_jinbi * 10000 * ((float) ec));
        if(ecpm > 10.0f) {
            int hongbao = Math.round(reward_jinbi * 800 * ((float) ec));
            adReward.setRewardName("金币+" + hongbao + "提现券");
        } else {
            adReward.setRewardName("金币");
        }
        // 奖励的数量和名称
        adReward.setRewardCount(jinbi);
        return adReward;
    }

    @Override
    public void onAdClose() {
        super.onAdClose();
        adClosed = true;
        // The dialog appears once a verify response has arrived; one arriving after the close
        // calls this again from RewardCallback.
        if (this.rewarded && !this.closed) {
            this.closed = true;
            RewardDialog.getInstance().show(this.loadCallback.taskCallback.activity.mContext, 0, this.rewardCoin, 0, this.rewardCoupon, "", "语音红包", new RewardDismissListener(this));
        }
    }

    @Override
    public void onAdError(int errorCode) {
        super.onAdError(errorCode);
        this.loadCallback.taskCallback.activity.mActivity.runOnUiThread(() -> AppUtils.showToast(this.loadCallback.taskCallback.activity.mActivity, "广告请求频繁，请稍后重试"));
    }

    @Override
    public void onRewardVerify(String aid, float ecpm, int stepNum, boolean complete) {
        super.onRewardVerify(aid, ecpm, stepNum, complete);
        // Reports the step, ad id and ecpm with the ticket from the voice/index response and a
        // signature over the ad id plus ecpm.
        new HttpRequest(this.loadCallback.taskCallback.activity.mActivity, new RewardCallback(this)).request("https://api.app.example/api/v2/voice/index", "stepnum=" + stepNum + "&tagid=" + aid + "&icpm=" + ecpm + "&ticket=" + this.loadCallback.map.get("ticket") + "&sign=" + AppUtils.sign(aid + ecpm));
    }
}
