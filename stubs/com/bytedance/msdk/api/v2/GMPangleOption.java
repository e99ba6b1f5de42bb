// Stand-in for GroMore GMPangleOption: Pangle settings; the stand-in keeps none of them.
package com.bytedance.msdk.api.v2;

public class GMPangleOption {
    /**
     * Setters here ignore their values and build returns an empty option; GroMore's keeps them.
     */
    public static class Builder {
        public Builder setIsPaid(boolean v) {
            return this;
        }

        public Builder setTitleBarTheme(int v) {
            return this;
        }

        public Builder setAllowShowNotify(boolean v) {
            return this;
        }

        public Builder setAllowShowPageWhenScreenLock(boolean v) {
            return this;
        }

        public Builder setDirectDownloadNetworkType(int... types) {
            return this;
        }

        public Builder setIsUseTextureView(boolean v) {
            return this;
        }

        public Builder setNeedClearTaskReset(String... activities) {
            return this;
        }

        public Builder setKeywords(String v) {
            return this;
        }

        public GMPangleOption build() {
            return new GMPangleOption();
        }
    }
}
