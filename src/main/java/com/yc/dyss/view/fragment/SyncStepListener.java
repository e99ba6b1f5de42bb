package com.yc.dyss.view.fragment;

// HomeSdkFragment's name for ShareCallback
class SyncStepListener extends ShareCallback {
    SyncStepListener(HomeSdkFragment fragment) {
        super(fragment);
    }
}
