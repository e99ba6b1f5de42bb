package com.yc.dyss.view.activity.bdnews;

import android.view.View;

// list row with three pictures
public class ThreePicsViewHolder extends AbstractViewHolder {
    public ThreePicsViewHolder(View root) {
        super(root, 3);
    }
}
