/*
 * Answers the voice index request by loading a voice ad for the user's uuid. The response goes to
 * VoiceAdLoadCallback, and its ticket is later sent with each verified step.
 */
package com.yc.dyss.view.fragment;

import android.util.ArrayMap;

import com.xlx.speech.voicereadsdk.bean.AdSlot;
import com.xlx.speech.voicereadsdk.entrance.SpeechVoiceSdk;
import com.yc.dyss.config.AppConfig;
import com.yc.dyss.net.RequestCallback;

class VoiceAdTaskCallback extends RequestCallback {

    final TaskFragment fragment;

    VoiceAdTaskCallback(TaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> response) {
        SpeechVoiceSdk.getAdManger().loadVoiceAd(fragment.activity, new AdSlot.Builder().resourceId("").setUserId(fragment.toText(AppConfig.userInfo.get("uuid"))).build(),
                new VoiceAdLoadCallback(this, response));
    }
}
