// Stand-in for Baidu Mobads ExpressInterstitialListener: load and show events of an interstitial.
package com.baidu.mobads.sdk.api;

public interface ExpressInterstitialListener {
    void onNoAd(int code, String message);

    void onADLoaded();

    void onAdFailed(int code, String message);

    void onAdClick();

    void onADExposed();

    void onAdCacheFailed();

    void onAdClose();

    void onAdCacheSuccess();

    void onADExposureFailed();

    void onVideoDownloadSuccess();

    void onVideoDownloadFailed();

    void onLpClosed();
}
