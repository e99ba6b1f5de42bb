// Stand-in for GroMore GMAdSlotInterstitialFull: interstitial-full slot settings; the stand-in keeps none.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotInterstitialFull extends GMAdSlotBase {
    public static class Builder {
        public Builder setGMAdSlotBaiduOption(GMAdSlotBaiduOption v) {
            return this;
        }

        public Builder setGMAdSlotGDTOption(GMAdSlotGDTOption v) {
            return this;
        }

        public Builder setImageAdSize(int w, int h) {
            return this;
        }

        public Builder setVolume(float v) {
            return this;
        }

        public Builder setUserID(String v) {
            return this;
        }

        public Builder setOrientation(int v) {
            return this;
        }

        public GMAdSlotInterstitialFull build() {
            return new GMAdSlotInterstitialFull();
        }
    }
}
