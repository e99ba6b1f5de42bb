// Stand-in for GroMore GMAdSlotSplash: splash slot settings; the stand-in keeps none.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotSplash extends GMAdSlotBase {
    public static class Builder {
        public Builder setImageAdSize(int w, int h) {
            return this;
        }

        public GMAdSlotSplash build() {
            return new GMAdSlotSplash();
        }
    }
}
