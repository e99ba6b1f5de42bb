// Stand-in for the xlx voice-ad SDK AdSlot: which voice ad to load and for which user.
package com.xlx.speech.voicereadsdk.bean;

public class AdSlot {
    public String resourceId, userId;

    public static class Builder {
        private final AdSlot s = new AdSlot();

        public Builder resourceId(String v) {
            s.resourceId = v;
            return this;
        }

        public Builder setUserId(String v) {
            s.userId = v;
            return this;
        }

        public AdSlot build() {
            return s;
        }
    }
}
