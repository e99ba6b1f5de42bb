package com.yc.dyss.view.activity;

import com.yc.dyss.view.WebActivity;

/**
 * Shows the article given as "ref" in the in-app browser.
 */
public class NewsActivity extends WebActivity {
}
