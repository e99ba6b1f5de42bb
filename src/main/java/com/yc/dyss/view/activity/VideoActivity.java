/*
 * A plain TitleActivity screen with a fixed title, whose back button closes it.
 */
package com.yc.dyss.view.activity;

public class VideoActivity extends TitleActivity {
    public VideoActivity() {
        super("视频");
    }
}
