package com.yc.dyss.view.activity.bdnews;

import android.view.View;

// list row with a video, shown by its cover
public class VideoViewHolder extends AbstractViewHolder {
    public VideoViewHolder(View root) {
        super(root, 1);
    }
}
