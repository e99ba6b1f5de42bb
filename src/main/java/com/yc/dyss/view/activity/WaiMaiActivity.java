/*
 * A plain TitleActivity screen with a fixed title, whose back button closes it.
 */
package com.yc.dyss.view.activity;

public class WaiMaiActivity extends TitleActivity {
    public WaiMaiActivity() {
        super("外卖");
    }
}
