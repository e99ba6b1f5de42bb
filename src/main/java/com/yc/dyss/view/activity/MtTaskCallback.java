package com.yc.dyss.view.activity;

/**
 * Task 18: opens the link the server gives in the in-app browser, as task 16 does.
 */
class MtTaskCallback extends AliTaskCallback {
    MtTaskCallback(LingQuanActivity activity) {
        super(activity);
    }
}
