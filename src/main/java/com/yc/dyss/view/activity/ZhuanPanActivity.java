/*
 * A plain TitleActivity screen with a fixed title, whose back button closes it.
 */
package com.yc.dyss.view.activity;

public class ZhuanPanActivity extends TitleActivity {
    public ZhuanPanActivity() {
        super("转盘抽奖");
    }
}
