/*
 * Ad-load listener for the voice SDK. A load failure shows a rate-limit toast through
 * runOnUiThread. A successful load shows the ad with a VoiceRewardListener, which can later read
 * the voice/index response kept in map, including its ticket.
 */
package com.yc.dyss.view.activity;

import android.util.ArrayMap;

import com.xlx.speech.voicereadsdk.entrance.SpeechVoiceSdk;
import com.xlx.speech.voicereadsdk.entrance.VoiceAdLoadListener;
import com.yc.dyss.util.AppUtils;

class VoiceAdLoadCallback implements VoiceAdLoadListener {
    final VoiceAdTaskCallback taskCallback;
    final ArrayMap map;

    VoiceAdLoadCallback(VoiceAdTaskCallback taskCallback, ArrayMap map) {
        this.taskCallback = taskCallback;
        this.map = map;
    }

    @Override
    public void onAdLoadError(int errorCode, String errorMsg) {
        this.taskCallback.activity.mActivity.runOnUiThread(() -> AppUtils.showToast(this.taskCallback.activity.mActivity, "广告请求频繁，请稍后重试"));
    }

    @Override
    public void onAdLoadSuccess(float price, int stepNum, int stepCount) {
        SpeechVoiceSdk.getAdManger().showVoiceAd(this.taskCallback.activity.mActivity, new VoiceRewardListener(this));
    }
}
