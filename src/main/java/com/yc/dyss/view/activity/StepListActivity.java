/*
 * A plain TitleActivity screen with a fixed title, whose back button closes it.
 */
package com.yc.dyss.view.activity;

public class StepListActivity extends TitleActivity {
    public StepListActivity() {
        super("步数列表");
    }
}
