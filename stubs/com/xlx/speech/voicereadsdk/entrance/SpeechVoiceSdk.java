// Stand-in for the xlx voice-ad SDK SpeechVoiceSdk: loads a one-step voice ad at once (bid 20 eCPM);
// showing asks the app for the reward, shows the plain ad box with it and reports the reward verify
// and close, each posted.
package com.xlx.speech.voicereadsdk.entrance;

import android.app.Activity;
import android.content.Context;

import com.xlx.speech.voicereadsdk.bean.AdReward;
import com.xlx.speech.voicereadsdk.bean.AdSlot;

import java.util.UUID;

import standin.AdBox;

public class SpeechVoiceSdk {
    private static final AdManager MANAGER = new AdManager();

    public static AdManager getAdManger() {
        return MANAGER;
    }

    public static class AdManager {
        private static final float ECPM = 20f;
        private String tagId;

        public void loadVoiceAd(Context context, AdSlot slot, VoiceAdLoadListener listener) {
            AdBox.post(() -> {
                tagId = UUID.randomUUID().toString();
                listener.onAdLoadSuccess(ECPM, 1, 1);
            });
        }

        public void showVoiceAd(Context context, SimpleVoiceAdListener listener) {
            String id = tagId;
            tagId = null;
            AdBox.post(() -> {
                if (id == null) {
                    listener.onAdError(-1);
                    return;
                }
                AdReward reward = listener.getRewardInfo(ECPM, new AdReward(), 1, true);
                AdBox.fullScreen(context instanceof Activity ? (Activity) context : null, AdBox.XLX,
                        "语音红包 " + reward.getRewardName() + "×" + reward.getRewardCount(), null,
                        () -> listener.onRewardVerify(id, ECPM, 1, true), listener::onAdClose);
            });
        }
    }
}
