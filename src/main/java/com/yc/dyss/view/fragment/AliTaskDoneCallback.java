package com.yc.dyss.view.fragment;

/**
 * Task 16 row in a finished state: the link opens the same way.
 */
class AliTaskDoneCallback extends AliTaskCallback {
    AliTaskDoneCallback(TaskFragment fragment) {
        super(fragment);
    }
}
