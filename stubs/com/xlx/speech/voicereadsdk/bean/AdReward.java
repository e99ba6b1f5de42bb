// Stand-in for the xlx voice-ad SDK AdReward: the reward the app offers for reading the ad aloud.
package com.xlx.speech.voicereadsdk.bean;

public class AdReward {
    private String rewardName = "";
    private int rewardCount;

    public void setRewardName(String name) {
        rewardName = name;
    }

    public void setRewardCount(int count) {
        rewardCount = count;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardCount() {
        return rewardCount;
    }
}
