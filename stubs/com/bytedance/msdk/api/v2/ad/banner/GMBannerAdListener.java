// Stand-in for GroMore GMBannerAdListener: events of a shown banner.
package com.bytedance.msdk.api.v2.ad.banner;

import com.bytedance.msdk.api.AdError;

public interface GMBannerAdListener {
    void onAdOpened();

    void onAdLeftApplication();

    void onAdClosed();

    void onAdShowFail(AdError adError);

    void onAdShow();

    void onAdClicked();
}
