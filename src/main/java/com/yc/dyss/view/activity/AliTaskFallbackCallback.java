package com.yc.dyss.view.activity;

/**
 * Task 16 row in a greyed-out state: the link opens the same way.
 */
class AliTaskFallbackCallback extends AliTaskCallback {
    AliTaskFallbackCallback(LingQuanActivity activity) {
        super(activity);
    }
}
