// Stand-in for GroMore GMAdSlotNative: native slot settings (width in dp, number of ads).
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotNative extends GMAdSlotBase {
    public int width, count = 1;

    public static class Builder {
        private final GMAdSlotNative s = new GMAdSlotNative();

        public Builder setGMAdSlotGDTOption(GMAdSlotGDTOption v) {
            return this;
        }

        public Builder setAdStyleType(int v) {
            return this;
        }

        public Builder setImageAdSize(int w, int h) {
            s.width = w;
            return this;
        }

        public Builder setAdCount(int n) {
            s.count = n;
            return this;
        }

        public GMAdSlotNative build() {
            return s;
        }
    }
}
