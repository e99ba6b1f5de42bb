/*
 * Receives the voice/index response, which holds the ticket later sent with each reward check. It
 * builds an ad slot tagged with the user's uuid and loads a voice ad, passing that response to
 * VoiceAdLoadCallback.
 */
package com.yc.dyss.view.activity;

import android.util.ArrayMap;

import com.xlx.speech.voicereadsdk.bean.AdSlot;
import com.xlx.speech.voicereadsdk.entrance.SpeechVoiceSdk;
import com.yc.dyss.config.AppConfig;
import com.yc.dyss.net.RequestCallback;

class VoiceAdTaskCallback extends RequestCallback {
    final LingQuanActivity activity;

    VoiceAdTaskCallback(LingQuanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> jo) {
        AdSlot adSlot = new AdSlot.Builder().resourceId("")//广告位id
                .setUserId(this.activity.tostring(AppConfig.userInfo.get("uuid"))) //媒体方用户id
                .build();
        SpeechVoiceSdk.getAdManger().loadVoiceAd(this.activity.mActivity, adSlot, new VoiceAdLoadCallback(this, jo));
    }
}
