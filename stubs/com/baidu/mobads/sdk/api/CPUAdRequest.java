// Stand-in for Baidu Mobads CPUAdRequest: request settings of the native content feed; the stand-in
// keeps none.
package com.baidu.mobads.sdk.api;

public class CPUAdRequest {
    public static class Builder {
        public Builder setDownloadAppConfirmPolicy(int v) {
            return this;
        }

        public Builder setCustomUserId(String v) {
            return this;
        }

        public Builder setLpDarkMode(boolean v) {
            return this;
        }

        public Builder setSubChannelId(String v) {
            return this;
        }

        public CPUAdRequest build() {
            return new CPUAdRequest();
        }
    }
}
