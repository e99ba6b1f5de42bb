/*
 * A TitleActivity screen built with the title text 资讯.
 */
package com.yc.dyss.view.activity;

public class CsjNewsActivity extends TitleActivity {
    public CsjNewsActivity() {
        super("资讯");
    }
}
