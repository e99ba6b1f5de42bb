package com.yc.dyss.view.custom;

// the home tab (HomeFragment or HomeSdkFragment) as MainActivity sees it
public interface HomeTabListener {
    // true when the tab used the back key
    boolean onBackPressed();
}
