// Stand-in for GroMore GMAdEcpmInfo: the network and price of the ad that was shown.
package com.bytedance.msdk.api;

public class GMAdEcpmInfo {
    private final String adnName, preEcpm;

    public GMAdEcpmInfo(String adnName, String preEcpm) {
        this.adnName = adnName;
        this.preEcpm = preEcpm;
    }

    public String getAdnName() {
        return adnName;
    }

    public String getPreEcpm() {
        return preEcpm;
    }
}
