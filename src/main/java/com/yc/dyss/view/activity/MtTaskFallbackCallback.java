package com.yc.dyss.view.activity;

/**
 * Task 18 row in a greyed-out state: the link opens the same way.
 */
class MtTaskFallbackCallback extends MtTaskCallback {
    MtTaskFallbackCallback(LingQuanActivity activity) {
        super(activity);
    }
}
