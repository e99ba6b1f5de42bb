// Stand-in for GroMore GMDislikeCallback: the user closed ("disliked") a native ad.
package com.bytedance.msdk.api.v2;

public interface GMDislikeCallback {
    void onSelected(int position, String value);

    void onCancel();

    void onRefuse();

    void onShow();
}
