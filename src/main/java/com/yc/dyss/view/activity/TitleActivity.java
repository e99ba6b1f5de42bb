/*
 * Base class for simple screens. A subclass passes its title to the constructor. The
 * activity_plain layout is used unless a subclass loads another one, the title goes into
 * R.id.name, and only the back button is wired. Any click finishes the screen.
 */
package com.yc.dyss.view.activity;

import android.os.Bundle;
import android.view.View;

import com.yc.dyss.R;
import com.yc.dyss.view.BaseActivity;

/**
 * A screen that shows its title and a back button.
 */
public abstract class TitleActivity extends BaseActivity {
    private final String title;

    protected TitleActivity(String title) {
        this.title = title;
    }

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_plain);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        setText(R.id.name, title);
        setOnClickListener(new int[]{R.id.back});
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
