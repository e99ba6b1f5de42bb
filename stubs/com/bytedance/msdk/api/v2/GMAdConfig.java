// Stand-in for GroMore GMAdConfig: the app's mediation settings given to initialize.
package com.bytedance.msdk.api.v2;

public class GMAdConfig {
    public String appId, appName, publisherDid;
    public GMPangleOption pangleOption;

    public static class Builder {
        private final GMAdConfig c = new GMAdConfig();

        public Builder setAppId(String v) {
            c.appId = v;
            return this;
        }

        public Builder setAppName(String v) {
            c.appName = v;
            return this;
        }

        public Builder setPublisherDid(String v) {
            c.publisherDid = v;
            return this;
        }

        public Builder setPangleOption(GMPangleOption v) {
            c.pangleOption = v;
            return this;
        }

        public GMAdConfig build() {
            return c;
        }
    }
}
