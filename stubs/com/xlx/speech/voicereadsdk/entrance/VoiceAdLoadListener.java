// Stand-in for the xlx voice-ad SDK VoiceAdLoadListener: outcome of a voice ad load.
package com.xlx.speech.voicereadsdk.entrance;

public interface VoiceAdLoadListener {
    void onAdLoadError(int code, String message);

    void onAdLoadSuccess(float ecpm, int stepNum, int stepCount);
}
