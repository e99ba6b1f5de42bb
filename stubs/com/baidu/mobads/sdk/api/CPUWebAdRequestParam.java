// Stand-in for Baidu Mobads CPUWebAdRequestParam: request settings of a CpuAdView; the stand-in
// keeps none.
package com.baidu.mobads.sdk.api;

public class CPUWebAdRequestParam {
    public static class Builder {
        public Builder setLpFontSize(CpuLpFontSize v) {
            return this;
        }

        public Builder setLpDarkMode(boolean v) {
            return this;
        }

        public Builder setCustomUserId(String v) {
            return this;
        }

        public Builder setSubChannelId(String v) {
            return this;
        }

        public CPUWebAdRequestParam build() {
            return new CPUWebAdRequestParam();
        }
    }
}
