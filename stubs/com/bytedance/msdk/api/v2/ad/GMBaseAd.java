// Stand-in for GroMore GMBaseAd: what every GroMore ad shares (its unit id, the shown ad's eCPM info).
package com.bytedance.msdk.api.v2.ad;

import android.text.TextUtils;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;

public abstract class GMBaseAd {
    protected final String adUnitId;
    protected boolean shown;

    protected GMBaseAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Null once shown is false: the info exists only for an ad that was shown. */
    public GMAdEcpmInfo getShowEcpm() {
        return shown ? new GMAdEcpmInfo("pangle", "0") : null;
    }

    /** The load error of an ad without a unit id, else null. */
    protected AdError loadError() {
        return TextUtils.isEmpty(adUnitId) ? new AdError(40006, "ad unit id is empty") : null;
    }
}
