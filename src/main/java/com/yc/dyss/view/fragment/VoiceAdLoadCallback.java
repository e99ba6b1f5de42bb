/*
 * Receives the voice-ad load result after the voice index request and keeps that server response
 * for its ticket. On success the ad is shown with a new VoiceAdRewardListener; on error a
 * rate-limit toast is posted to the UI thread.
 */
package com.yc.dyss.view.fragment;

import android.util.ArrayMap;

import com.xlx.speech.voicereadsdk.entrance.SpeechVoiceSdk;
import com.xlx.speech.voicereadsdk.entrance.VoiceAdLoadListener;
import com.yc.dyss.util.AppUtils;

class VoiceAdLoadCallback implements VoiceAdLoadListener {
    final VoiceAdTaskCallback taskCallback;
    final ArrayMap data;

    VoiceAdLoadCallback(VoiceAdTaskCallback taskCallback, ArrayMap data) {
        this.taskCallback = taskCallback;
        this.data = data;
    }

    @Override
    public void onAdLoadError(int code, String message) {
        taskCallback.fragment.activity.runOnUiThread(() -> {
            AppUtils.showToast(taskCallback.fragment.activity, "广告请求频繁，请稍后重试");
        });
    }

    @Override
    public void onAdLoadSuccess(float price, int count, int total) {
        SpeechVoiceSdk.getAdManger().showVoiceAd(taskCallback.fragment.activity, new VoiceAdRewardListener(this));
    }
}
