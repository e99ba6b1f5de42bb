// Stand-in for the xlx voice-ad SDK SimpleVoiceAdListener: events of a shown voice ad, all empty.
package com.xlx.speech.voicereadsdk.entrance;

import com.xlx.speech.voicereadsdk.bean.AdReward;

public class SimpleVoiceAdListener {
    public AdReward getRewardInfo(float ecpm, AdReward reward, int stepNum, boolean complete) {
        return reward;
    }

    public void onRewardVerify(String tagId, float ecpm, int stepNum, boolean complete) {
    }

    public void onAdClose() {
    }

    public void onAdError(int code) {
    }
}
