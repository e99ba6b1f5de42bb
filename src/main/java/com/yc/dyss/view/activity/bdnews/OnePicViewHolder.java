package com.yc.dyss.view.activity.bdnews;

import android.view.View;

// list row with one picture
public class OnePicViewHolder extends AbstractViewHolder {
    public OnePicViewHolder(View root) {
        super(root, 1);
    }
}
