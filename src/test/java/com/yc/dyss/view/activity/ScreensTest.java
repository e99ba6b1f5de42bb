/*
 * Smoke-tests simple screens under Robolectric. Each listed screen opens with its title and closes
 * from its back button. The news screen loads the URL passed in its ref extra, and both Baidu news
 * lists start the SDK's AppActivity when their first row is tapped.
 */
package com.yc.dyss.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.AppActivity;

import com.yc.dyss.R;
import com.yc.dyss.view.activity.bdnews.BdNewsCustomListActivity;
import com.yc.dyss.view.activity.bdnews.BdNewsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void opensWithTitleAndBackCloses() {
        Object[][] screens = {{ZhuanPanActivity.class, "转盘抽奖"}, {StepListActivity.class, "步数列表"}, {VideoActivity.class, "视频"},
                {WaiMaiActivity.class, "外卖"}, {SettingPhoneActivity.class, "绑定手机号"}, {CsjNewsActivity.class, "资讯"},
                {WebDouYinActivity.class, "抖音"}};
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Activity a = Robolectric.buildActivity((Class<Activity>) s[0], new Intent().putExtra("isfinsh", false)).setup().get();
            assertEquals(s[1], ((TextView) a.findViewById(R.id.name)).getText().toString());
            a.findViewById(R.id.back).performClick();
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void newsShowsItsArticle() {
        Intent intent = new Intent().putExtra("ref", "https://app.example/news/1");
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
        assertEquals("https://app.example/news/1", shadowOf((WebView) news.findViewById(R.id.webwebwebweb)).getLastLoadedUrl());
    }

    @Test
    public void baiduListsOpenTheLandingPage() {
        for (Class<? extends Activity> c : new Class[]{BdNewsListActivity.class, BdNewsCustomListActivity.class}) {
            Activity a = Robolectric.buildActivity(c, new Intent().putExtra("isfinsh", false)).setup().get();
            // idle runs the posted list loading before the view tree is searched for the list.
            shadowOf(Looper.getMainLooper()).idle();
            // The walk that follows takes first children down from news_frame until it meets a
            // ListView, so it depends on the list lying on that first-child path.
            View root = a.findViewById(R.id.news_frame);
            while (!(root instanceof ListView)) root = ((ViewGroup) root).getChildAt(0);
            ListView list = (ListView) root;
            // Row 0 is built straight from the adapter, without a layout pass.
            View row = list.getAdapter().getView(0, null, list);
            // The plain list reacts to item clicks on the list, while the custom list reacts to a
            // click on the row view itself.
            if (c == BdNewsListActivity.class) list.performItemClick(row, 0, 0);
            else row.performClick();
            assertEquals(AppActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
