// Stand-in for GroMore GMAdSlotBanner: banner slot settings (height in dp).
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotBanner extends GMAdSlotBase {
    public int height;

    public static class Builder {
        private final GMAdSlotBanner s = new GMAdSlotBanner();

        /**
         * Ignored here, unlike GroMore, which uses this size.
         */
        public Builder setBannerSize(int v) {
            return this;
        }

        public Builder setImageAdSize(int w, int h) {
            s.height = h;
            return this;
        }

        public GMAdSlotBanner build() {
            return s;
        }
    }
}
