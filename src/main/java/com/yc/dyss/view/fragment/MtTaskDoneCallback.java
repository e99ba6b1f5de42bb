package com.yc.dyss.view.fragment;

/**
 * Task 18 row in a finished state: the link opens the same way.
 */
class MtTaskDoneCallback extends MtTaskCallback {
    MtTaskDoneCallback(TaskFragment fragment) {
        super(fragment);
    }
}
