/*
 * Tracks one voice ad's reward. Each verified step posts the step and ticket to the server, and
 * VoiceRewardCallback adds the returned coin and coupon to the running totals and marks the reward
 * ready. Verification may finish before or after the ad closes. If the ad closes first, adClosed
 * is set and the callback calls onAdClose again, and rewardSettled keeps the reward dialog to a
 * single showing.
 */
package com.yc.dyss.view.fragment;

import com.xlx.speech.voicereadsdk.bean.AdReward;
import com.xlx.speech.voicereadsdk.entrance.SimpleVoiceAdListener;
import com.yc.dyss.net.HttpRequest;
import com.yc.dyss.util.AppUtils;
import com.yc.dyss.view.dialog.RewardDialog;

class VoiceAdRewardListener extends SimpleVoiceAdListener {
    int coinTotal = 0;
    int couponTotal = 0;
    String rewardMessage = "";
    boolean rewardReady = false;
    boolean adClosed = false;
    final VoiceAdLoadCallback loadCallback;
    private boolean rewardSettled = false;

    VoiceAdRewardListener(VoiceAdLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public AdReward getRewardInfo(float price, AdReward adReward, int stepNum, boolean complete) {
        // The price is divided by 1000 and halved. A price of 20 gives 0.02, a count of
        // round(10000 × 0.02 × 0.5) = 100, and a name with round(0.02 × 800 × 0.5) = 8 coupons.
        // Prices of 10 or less name coins only.
        float scaled = price / 1000.0f;
        int rewardCount = Math.round(10000.0f * scaled * 0.5f);
        if (price > 10.0f) {
            adReward.setRewardName("金币+" + Math.round(scaled * 800.0f * 0.5f) + "提现券");
        } else {
            adReward.setRewardName("金币");
        }

        adReward.setRewardCount(rewardCount);
        return adReward;
    }

    @Override
    public void onRewardVerify(String tagId, float icpm, int stepNum, boolean complete) {
        super.onRewardVerify(tagId, icpm, stepNum, complete);
        // The sign is AppUtils.sign over the tag id and icpm joined as text.
        new HttpRequest(loadCallback.taskCallback.fragment.activity, new VoiceRewardCallback(this))
                .request("https://api.reward-app.example/api/v2/voice/index", "stepnum=" + stepNum + "&tagid=" + tagId + "&icpm=" + icpm + "&ticket=" + loadCallback.data.get("ticket") + "&sign="
                        + AppUtils.sign(tagId + icpm));
    }

    @Override
    public void onAdClose() {
        super.onAdClose();
        adClosed = true;
        if (rewardReady && !rewardSettled) {
            rewardSettled = true;
            RewardDialog.getInstance().show(loadCallback.taskCallback.fragment.activity, 0, coinTotal, 0.0f, couponTotal, "", "语音红包"
                    , new RewardDialogCloseListener(this));
        }
    }

    @Override
    public void onAdError(int code) {
        super.onAdError(code);
        loadCallback.taskCallback.fragment.activity.runOnUiThread(() -> {
            AppUtils.showToast(loadCallback.taskCallback.fragment.activity, "广告请求频繁，请稍后重试");
        });
    }
}
