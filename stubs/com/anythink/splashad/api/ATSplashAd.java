// Stand-in for AnyThink ATSplashAd. The app never creates or loads one (it only clears its
// listeners and shows it when ready), so it is never ready; show draws the plain ad box.
package com.anythink.splashad.api;

import android.app.Activity;
import android.view.ViewGroup;

import standin.AdBox;

public class ATSplashAd {
    public boolean isAdReady() {
        return false;
    }

    public void show(Activity activity, ViewGroup container) {
        container.addView(AdBox.view(activity, AdBox.ANYTHINK, "开屏", null));
    }

    public void setAdListener(Object listener) {
    }

    public void setAdDownloadListener(Object listener) {
    }

    public void setAdSourceStatusListener(Object listener) {
    }
}
