/*
 * A plain TitleActivity screen with a fixed title, whose back button closes it.
 */
package com.yc.dyss.view.activity;

public class WebDouYinActivity extends TitleActivity {
    public WebDouYinActivity() {
        super("抖音");
    }
}
