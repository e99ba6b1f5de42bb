package com.yc.dyss.view.activity;

import android.util.ArrayMap;

import com.yc.dyss.net.RequestCallback;

/**
 * Shows the requirement dialog of video-download task 6, 11 or 13 with its reward amounts.
 */
class VideoDownTaskCallback extends RequestCallback {
    final LingQuanActivity activity;
    final int id;

    VideoDownTaskCallback(LingQuanActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onSuccess(ArrayMap<String, Object> jo) {
        activity.showTaskRequirementDialog(id, jo);
    }
}
