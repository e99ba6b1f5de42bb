/*
 * Hosts three tab fragments in R.id.main_content. Each fragment is created on first use, and tabs
 * are switched by hide and show, so a tab keeps its state. A static reference to the live instance
 * lets other code switch tabs or replace a tab's fragment through the static methods, which do
 * nothing when no instance is alive. onLoad also preloads ads. A back press goes first to the
 * visible fragment, then to ExitHelper's double-press exit.
 */
package com.yc.dyss.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.yc.dyss.R;
import com.yc.dyss.ad.AdSdkHelper;
import com.yc.dyss.ad.InterstitialAdManager;
import com.yc.dyss.config.AppConfig;
import com.yc.dyss.util.ExitHelper;
import com.yc.dyss.view.fragment.BaseFragment;
import com.yc.dyss.view.fragment.HomeFragment;
import com.yc.dyss.view.fragment.HomeSdkFragment;
import com.yc.dyss.view.fragment.SVideoSdkFragment;
import com.yc.dyss.view.fragment.TaskFragment;

// tab host: 0 home, 1 tasks, 2 short videos
public class MainActivity extends BaseActivity {
    /**
     * Set in onLoad, and cleared in onDestroy only while it still points to this activity, so
     * destroying an older instance doesn't unset a newer one.
     */
    private static MainActivity instance;
    private static final int[] TABS = {R.id.tab_home, R.id.tab_task, R.id.tab_video};
    private static final int INTERSTITIAL_TYPE = 1;
    /**
     * Indexed like TABS; an entry stays null until its tab is first shown or while its fragment is
     * being replaced.
     */
    private final BaseFragment[] fragments = new BaseFragment[3];
    /**
     * Stays -1 before the first tab is shown, so the first switch hides nothing.
     */
    private int current = -1;

    public static void selectTab(int index) {
        if (instance != null) instance.showTab(index, null);
    }

    public static void selectTabWithReload(int index, boolean reload) {
        if (instance == null) return;
        // Only tab 0 can be rebuilt; a reload request for any other tab just selects it.
        if (reload && index == 0) instance.showTab(0, AppConfig.useSdk ? new HomeSdkFragment(true) : new HomeFragment(true));
        else instance.showTab(index, null);
    }

    public static void openVideoTab(int index) {
        selectTab(2);
    }

    public static void openTaskTab(int id) {
        // Always rebuilds the task tab with the given id.
        if (instance != null) instance.showTab(1, new TaskFragment(id));
    }

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        instance = this;
        for (int i = 0; i < TABS.length; i++) {
            final int index = i;
            findViewById(TABS[i]).setOnClickListener(v -> showTab(index, null));
        }
        showTab(0, null);
        AdSdkHelper.preloadAds(this);
        InterstitialAdManager.getInstance().preloadAds();
        InterstitialAdManager.getInstance().loadAd(this, INTERSTITIAL_TYPE, new InterstitialAdManager.AdCallback());
    }

    // fresh != null replaces the tab's fragment
    private void showTab(int index, BaseFragment fresh) {
        // Out-of-range indices are ignored, and so are calls while the activity is finishing.
        if (isFinishing() || index < 0 || index >= TABS.length) return;
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (current >= 0 && fragments[current] != null) ft.hide(fragments[current]);
        // A replacement removes the old fragment in the same transaction, so the new one is added
        // fresh below.
        if (fresh != null && fragments[index] != null) {
            ft.remove(fragments[index]);
            fragments[index] = null;
        }
        boolean created = fragments[index] == null;
        if (created) {
            fragments[index] = fresh != null ? fresh : build(index);
            ft.add(R.id.main_content, fragments[index]);
        } else {
            ft.show(fragments[index]);
        }
        // Allowing state loss lets switches from the static calls commit even after the state has
        // been saved. Executing the pending transactions at once attaches the fragment before the
        // floating views are set up below.
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
        current = index;
        // Only the button of the shown tab is marked selected.
        for (int i = 0; i < TABS.length; i++) findViewById(TABS[i]).setSelected(i == index);
        // Floating views are set up only for a fragment that was just added, so showing the tab
        // again doesn't set them up a second time.
        if (created) {
            Fragment f = fragments[index];
            if (f instanceof HomeSdkFragment) ((HomeSdkFragment) f).initFloatingView(this);
            if (f instanceof SVideoSdkFragment) ((SVideoSdkFragment) f).initFloatingWindow(this);
        }
    }

    private BaseFragment build(int index) {
        if (index == 1) return new TaskFragment();
        if (index == 2) return new SVideoSdkFragment();
        return AppConfig.useSdk ? new HomeSdkFragment() : new HomeFragment();
    }

    @Override
    public void onBackPressed() {
        // A fragment that returns true has handled the back press. Otherwise the first press shows
        // a hint, and a second press within two seconds exits.
        if (current >= 0 && fragments[current] != null && fragments[current].onBackPressed()) return;
        if (!ExitHelper.handleBackPress(this)) exitApp();
    }

    @Override
    protected void onDestroy() {
        InterstitialAdManager.getInstance().destroy();
        if (instance == this) instance = null;
        super.onDestroy();
    }
}
