// Stand-in for GroMore GMAdSlotRewardVideo: reward video slot settings; the stand-in keeps none.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotRewardVideo extends GMAdSlotBase {
    public static class Builder {
        public Builder setMuted(boolean v) {
            return this;
        }

        public Builder setVolume(float v) {
            return this;
        }

        public Builder setGMAdSlotGDTOption(GMAdSlotGDTOption v) {
            return this;
        }

        public Builder setGMAdSlotBaiduOption(GMAdSlotBaiduOption v) {
            return this;
        }

        public Builder setRewardName(String v) {
            return this;
        }

        public Builder setRewardAmount(int v) {
            return this;
        }

        public Builder setUserID(String v) {
            return this;
        }

        public Builder setUseSurfaceView(boolean v) {
            return this;
        }

        public Builder setOrientation(int v) {
            return this;
        }

        public GMAdSlotRewardVideo build() {
            return new GMAdSlotRewardVideo();
        }
    }
}
