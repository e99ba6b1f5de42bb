/*
 * Shows a cash-withdrawal screen: it fetches a list of withdrawal amounts from the exchange
 * endpoint, lays them out in three sections of rows, and submits the chosen amount to the same
 * endpoint. loadExchangeData stores the server counters and items, then populateItems rebuilds
 * every view and re-applies the selection through applyItemState. The fields selectedIndex,
 * arrowMargin and firstLoad carry the selection across these rebuilds, with -1 meaning nothing is
 * selected. onResume reloads the profile and the exchange data on every return, so coming back
 * from sign-in, coupon or WeChat binding refreshes the screen. A banner ad is loaded in onLoad.
 */
package com.yc.dyss.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anythink.banner.api.ATBannerView;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAd;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdListener;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;
import com.kwad.sdk.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.yc.dyss.config.AppConfig;
import com.yc.dyss.net.RequestCallback;
import com.yc.dyss.net.HttpRequest;
import com.yc.dyss.util.AppUtils;
import com.yc.dyss.view.BaseActivity;
import com.yc.dyss.view.MainActivity;
import com.yc.dyss.view.dialog.ConfirmListener;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Uses BaseActivity helpers such as parseint, tostring, setText, diptopx and showTipsDialog, and
 * overrides its onLoadContentView, onLoad and setProFile hooks.
 */
public class TiXianActivity extends BaseActivity {

    private ATBannerView bannerView;
    /**
     * Replaced on each loadBannerAd call after the previous instance is destroyed, and destroyed
     * again in onDestroy.
     */
    private GMBannerAd gmBannerAd;
    /**
     * Index into items of the selected amount, or -1 for none; it equals the tag of the selected
     * item view, which is how clearSelection finds that view.
     */
    private int selectedIndex=-1;
    /**
     * The counters come from the exchange response and feed the task conditions. arrowMargin is
     * the arrow's left margin in pixels; a positive value is reused when the selection is restored
     * after a rebuild, and 0 forces it to be recomputed from the item view.
     */
    private int newsCount=0,signInDays=0,signInStatus=0,keepDays=0,arrowMargin=0,downloadCount=0;
    /**
     * While true and nothing is selected, populateItems selects item 0; it is cleared the first
     * time that happens and set again when the selection is reset.
     */
    private boolean firstLoad=true;
    /**
     * Each map describes one amount (keys such as jine, jinbi, cond, cond_type, tixian_pos, suo);
     * the list position is the item view's tag.
     */
    private List<ArrayMap<String,Object>> items=new ArrayList<>();

    /**
     * GET request whose success handler refreshes the counters, the WeChat binding row and the
     * item list, then rebuilds the item views; no error handler is overridden here.
     */
    private void loadExchangeData(){
        new HttpRequest(mActivity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                newsCount=parseint(map.get("tixian_n_time"));
                signInDays=parseint(map.get("sign_in_days"));
                signInStatus=parseint(map.get("sign_in_status"));
                keepDays=parseint(map.get("tixian_keep_day"));
                downloadCount=parseint(map.get("tixian_download"));
                // Once an account is bound, the bind row gets an empty click listener and its
                // arrow is hidden, so tapping it no longer starts authorization, and the label
                // shows the bound nickname.
                if (parseint(map.get("has_wechat"))==1) {
                    findViewById(R.id.bind).setOnClickListener(view -> {});findViewById(R.id.bind_arrow).setVisibility(View.INVISIBLE);
                    setText(R.id.wechat_name,"提现微信账号："+map.get("nickname"));
                }
                // The server list replaces the items wholesale. selectedIndex is kept as an index
                // into the new list; past its end, the first item is selected as on the first load.
                items.clear();items.addAll((List<ArrayMap<String,Object>>)map.get("items"));
                if (selectedIndex>=items.size()) {selectedIndex=-1;arrowMargin=0;firstLoad=true;}
                // The tips block is hidden whenever caref_tip is empty, so a stale tip is not left
                // showing after a reload.
                populateItems();setText(R.id.caref_tip,map.get("caref_tip"));
                findViewById(R.id.tips_layout).setVisibility(strempty(map.get("caref_tip"))?View.GONE:View.VISIBLE);
            }
        },"GET").request("https://api.server.example/api/v2/cash/exchange",null);
    }

    /**
     * Reads the selected item, so selectedIndex must not be -1. Returns true only when cond is
     * positive and the counter that matches cond_type is below it; an unknown cond_type returns
     * false. For example, cond 3 with cond_type "sign" and signInDays 2 gives true.
     */
    private boolean isConditionUnmet() {
        int condThreshold = parseint(items.get(selectedIndex).get("cond"));
        if (condThreshold <= 0) return false;
        String condType = tostring(items.get(selectedIndex).get("cond_type"));
        return (condType.equals("jinbi") && parseint(AppConfig.userInfo.get("today_point")) < condThreshold)
                || (condType.equals("coupon") && parseint(AppConfig.userInfo.get("ticket")) < condThreshold)
                || (condType.equals("sign") && signInDays < condThreshold)
                || (condType.equals("news") && newsCount < condThreshold)
                || (condType.equals("download") && downloadCount < condThreshold);
    }

    private void loadBannerAd() {
        // Destroying the old ad before creating a new one keeps a single live instance.
        if (gmBannerAd != null) gmBannerAd.destroy();
        gmBannerAd = new GMBannerAd(this,"YOUR_BANNER_AD_UNIT_ID");
        gmBannerAd.setAdBannerListener(new GMBannerAdListener() {
            @Override public void onAdOpened() {}
            @Override public void onAdLeftApplication() {}
            // Closing the ad empties the container so no blank banner space remains.
            @Override public void onAdClosed() {((RelativeLayout) findViewById(R.id.banner_container)).removeAllViews();}
            @Override public void onAdShowFail(@NonNull AdError adError) {}
            @Override public void onAdShow() {}
            @Override public void onAdClicked() {}
        });
        float dp = mContext.getResources().getDisplayMetrics().density;
        // Guards against a zero or negative density, which would make the width division below
        // meaningless.
        if (dp <= 0) dp = 1;
        // Banner width in dp, height at a 6.4:1 ratio
        int w = (int) (getResources().getDisplayMetrics().widthPixels/dp + 0.5f),h = (int)(w/6.4f);
        // For a 1080 px wide screen at density 3, w is 360 dp and h is (int)(360/6.4) = 56 dp.
        GMAdSlotBanner slot = new GMAdSlotBanner.Builder().setBannerSize(6).setImageAdSize(w, h).build();
        gmBannerAd.loadAd(slot, new GMBannerAdLoadCallback() {
            @Override
            public void onAdLoaded() {
                if (gmBannerAd != null) {
                    RelativeLayout bannerContainer = (RelativeLayout) findViewById(R.id.banner_container);
                    // The container is cleared before adding, so repeated loads leave at most one
                    // banner view in it.
                    bannerContainer.removeAllViews();
                    // Nothing is added unless the ad reports ready and returns a non-null view.
                    if (!gmBannerAd.isReady()) return;
                    View bannerView = gmBannerAd.getBannerView();
                    if (bannerView != null) bannerContainer.addView(bannerView);
                }
            }
            @Override
            public void onAdFailedToLoad(@NonNull AdError adError) {}
        });
    }

    @Override
    protected void onLoadContentView() {
        // The status bar is made transparent, so the spacer view is sized to the status bar height
        // to keep the content below it.
        setContentView(R.layout.tixian);setStatusBarFullTransparent(true);TextView statusBar=findViewById(R.id.status_bar_fix);
        RelativeLayout.LayoutParams statusBarParams=(RelativeLayout.LayoutParams)statusBar.getLayoutParams();
        statusBarParams.height=getStatusBarHeight();statusBar.setLayoutParams(statusBarParams);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        findViewById(R.id.back).setOnClickListener(view -> {finish();});
        findViewById(R.id.arrow_close).setOnClickListener(view -> {findViewById(R.id.tank).setVisibility(View.GONE);});
        findViewById(R.id.help).setOnClickListener(view -> {showTipsDialog("什么是提现券？","提现券用于“活动提现”，可通过签到和做任务领取。","领提现券",true,new CouponTipListener(this));});
        findViewById(R.id.detail).setOnClickListener(view -> {Intent intent=new Intent(mActivity,DetailActivity.class);intent.putExtra("act","tixian");startActivity(intent);});
        // Checks run in order: profile loaded, WeChat bound, amount chosen, enough points, task
        // condition met, no daily tip, and only then submitWithdraw. If userInfo is null, the tap
        // does nothing.
        findViewById(R.id.tixian_m).setOnClickListener(view -> {
            if (AppConfig.userInfo!= null) {
                if (parseint(AppConfig.userInfo.get("has_wechat"))==1) {
                    if (selectedIndex==-1) {
                        showToast("请先选择提现金额");
                    } else {
                        // An item's jinbi is its point cost, compared against the user's current
                        // point balance.
                        if (parseint(items.get(selectedIndex).get("jinbi"))>parseint(AppConfig.userInfo.get("point"))) {
                            showToast("余额不足");
                        } else {
                            if (isConditionUnmet()) {
                                // An unmet download-type condition shows no dialog, so the tap has
                                // no visible effect.
                                if (!tostring(items.get(selectedIndex).get("cond_type")).equals("download")) showTaskTipsDialog("提现" + items.get(selectedIndex).get("jine") + "元说明", tostring(items.get(selectedIndex).get("tixian_tip")), tostring(items.get(selectedIndex).get("cond_type")));
                            } else if (!strempty(tostring(items.get(selectedIndex).get("day_tixian_tip")))) {
                                showTipsDialog("提示",tostring(items.get(selectedIndex).get("day_tixian_tip")),"好的",true,null);
                            } else {
                                submitWithdraw();
                            }
                        }
                    }
                } else {
                    showTipsDialog("提示","直接提现到您的微信钱包，请先绑定提现微信号","去绑定",false,new BindWechatListener(this));
                }
            }
        });
        findViewById(R.id.bind).setOnClickListener(view -> {
            if (AppUtils.checkWxInstalled(mContext, false, "绑定失败，请先安装微信")) {
                // Tells onResume to hide the loading indicator when the user returns from the
                // WeChat authorization screen.
                awaitingWechatBind = true;
                AppUtils.showLoading(mContext);
                // OAuth state used to match the WeChat authorization response
                AppConfig.wechatState = "ydqapp_bind_" + (new SecureRandom().nextInt(899999999) + 100000000);
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = AppConfig.wechatState;
                AppUtils.getWxApi(mContext).sendReq(req);
            }
        });
        loadBannerAd();
    }

    /**
     * Undoes the visuals of the selected item and hides its row's task panel. It dereferences the
     * view tagged selectedIndex, so callers only invoke it when selectedIndex is above -1. It ends
     * by resetting selectedIndex to -1.
     */
    private void clearSelection() {
        findViewById(R.id.tixian).findViewWithTag(selectedIndex).findViewById(R.id.selected_bg).setVisibility(View.GONE);
        findViewById(R.id.tixian).findViewWithTag(selectedIndex).findViewById(R.id.bk).setBackgroundResource(R.drawable.shape18);
        int hdi,cgi,xzi;
        // The bk tag names the section and row, for example "cg_view_2" gives cgi 2, which hides
        // the panel tagged "cg_task_2"; the other two indices stay -1.
        String tag=tostring(findViewById(R.id.tixian).findViewWithTag(selectedIndex).findViewById(R.id.bk).getTag());
        hdi=tag.contains("hd_view_")?parseint(tag.replace("hd_view_","")):-1;
        cgi=tag.contains("cg_view_")?parseint(tag.replace("cg_view_","")):-1;
        xzi=tag.contains("xz_view_")?parseint(tag.replace("xz_view_","")):-1;
        if (hdi>-1) findViewById(R.id.hd).findViewWithTag("hd_task_"+hdi).setVisibility(View.GONE);
        if (cgi>-1) findViewById(R.id.cg).findViewWithTag("cg_task_"+cgi).setVisibility(View.GONE);
        if (xzi>-1) findViewById(R.id.xz).findViewWithTag("xz_task_"+xzi).setVisibility(View.GONE);
        // Resets the amount shown to 0 and puts back the crash_btn2 image that is also used when
        // the balance is too low.
        setText(R.id.jine,0);((ImageView)findViewById(R.id.tixian_m)).setImageResource(R.drawable.crash_btn2);
        selectedIndex=-1;
    }

    /**
     * Fills a row's task panel for the selected item. The progress bar runs from 0 to cond, with
     * progress taken from the counter matching condType. The action button turns into an inert
     * "done" state when the condition is met; otherwise it navigates to where the counter can be
     * raised.
     */
    private void bindTaskView(View itemView,String condType) {
        ArrayMap<String,Object> item=items.get(selectedIndex);
        setText(itemView,R.id.title,"提现"+item.get("jine")+"元说明：");
        setText(itemView,R.id.tips, item.get("tixian_tip"));
        ((ImageView)itemView.findViewById(R.id.icon)).setImageResource(parseint(item.get("is_ok"))==1?R.drawable.checked2:R.drawable.checked);
        ProgressBar progressBar=itemView.findViewById(R.id.ProgressBar);progressBar.setMax(parseint(item.get("cond")));
        int value=0;
        if (condType.equals("jinbi")) {value=parseint(AppConfig.userInfo.get("today_point"));TextView btn=itemView.findViewById(R.id.btn);
            if (parseint(AppConfig.userInfo.get("today_point"))>=parseint(item.get("cond"))) {btn.setText("已完成");btn.setOnClickListener(view -> {});btn.setBackgroundResource(R.drawable.button_bk_off);}
            else {btn.setText("去赚币");btn.setOnClickListener(view -> {MainActivity.selectTab(0);setResult(RESULT_OK,new Intent());finish();});btn.setBackgroundResource(R.drawable.button_bk_on);}
        } else if (condType.equals("sign")) {
            value=signInDays;TextView btn=itemView.findViewById(R.id.btn);
            // The sign button follows signInStatus (signed today or not), not whether signInDays
            // has reached cond.
            if (signInStatus==1) {btn.setText("今日已签");btn.setOnClickListener(view -> {});btn.setBackgroundResource(R.drawable.button_bk_off);
            } else {btn.setText("去签到");btn.setOnClickListener(view -> {startActivityForResult(new Intent(mContext, QianDaoActivity.class),1);});btn.setBackgroundResource(R.drawable.button_bk_on);}
        } else if (condType.equals("coupon")) {value=parseint(AppConfig.userInfo.get("ticket"));TextView btn=itemView.findViewById(R.id.btn);
            // The coupon button is always active; it starts LingQuanActivity with request code 1,
            // and onActivityResult closes this screen when that returns RESULT_OK.
            btn.setText("领提现券");btn.setOnClickListener(view -> {startActivityForResult(new Intent(mContext,LingQuanActivity.class),1);});btn.setBackgroundResource(R.drawable.button_bk_on);
        } else if (condType.equals("news")) {value=newsCount;TextView btn=itemView.findViewById(R.id.btn);
            if (newsCount>=parseint(item.get("cond"))) {btn.setText("已完成");btn.setOnClickListener(view -> {});btn.setBackgroundResource(R.drawable.button_bk_off);
            } else {btn.setText("看资讯");btn.setOnClickListener(view -> {MainActivity.selectTabWithReload(0,true);setResult(RESULT_OK,new Intent());finish();});btn.setBackgroundResource(R.drawable.button_bk_on);}
        } else if (condType.equals("download")) {value=downloadCount;TextView btn=itemView.findViewById(R.id.btn);
            if (downloadCount>=parseint(item.get("cond"))) {btn.setText("已完成");btn.setOnClickListener(view -> {});btn.setBackgroundResource(R.drawable.button_bk_off);
            } else {btn.setText("去完成");btn.setOnClickListener(view -> {});btn.setBackgroundResource(R.drawable.button_bk_on);}
        }
        // Only news values go through AppUtils.formatCount; other types show raw numbers. For
        // example, jinbi with today_point 300 and cond 500 shows "300" and "/500", with the bar at
        // 300 of 500.
        setText(itemView,R.id.val, condType.equals("news")?AppUtils.formatCount(value):value);setText(itemView,R.id.cond,"/"+(condType.equals("news")?AppUtils.formatCount(parseint(item.get("cond"))):item.get("cond")));progressBar.setProgress(value);itemView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the condition explanation with a button chosen by condType. On confirm, jinbi and news
     * go to MainActivity tab 0 (reloading it only for news) and close this screen. Coupon and sign
     * open their activities with request code 1, and any other type does nothing here.
     */
    private void showTaskTipsDialog(String title,String tip,String condType) {
        String buttonText=condType.equals("jinbi")?"去赚币":"好的";
        // Each line overrides the label only when its own type matches, so unknown types keep
        // "好的".
        buttonText=condType.equals("coupon")?"领提现券":buttonText;
        buttonText=condType.equals("sign")?"去签到":buttonText;
        buttonText=condType.equals("news")?"看资讯":buttonText;
        showTipsDialog(title,tip,buttonText,true,new ConfirmListener(){
            @Override
            public void onConfirm() {
                if(condType.equals("jinbi")||condType.equals("news")){
                    MainActivity.selectTabWithReload(0,condType.equals("news"));
                    setResult(RESULT_OK,new Intent());
                    finish();
                }
                if(condType.equals("coupon")){startActivityForResult(new Intent(mContext,LingQuanActivity.class),1);}
                if(condType.equals("sign")){startActivityForResult(new Intent(mContext,QianDaoActivity.class),1);}
            }
        });
    }

    // Selects the item and shows the task panel of its row, with the arrow pointing at the item
    private void applyItemState(View itemView, LinearLayout hdLayout, LinearLayout cgLayout, LinearLayout xzLayout, String condType, boolean fromRestoreOrSelection) {
        // A tap (false) always recomputes the arrow position; a restore keeps a stored positive
        // margin.
        if (!fromRestoreOrSelection || arrowMargin <= 0) arrowMargin = 0;
        int hdi = -1, cgi = -1, xzi = -1;
        // The bk tag set in populateItems tells which section and row this item is in; exactly one
        // of hdi, cgi and xzi ends up above -1.
        String indicatorTag = tostring(itemView.findViewById(R.id.bk).getTag());
        if (indicatorTag.contains("hd_view_")) hdi = parseint(indicatorTag.replace("hd_view_", ""));
        if (indicatorTag.contains("cg_view_")) cgi = parseint(indicatorTag.replace("cg_view_", ""));
        if (indicatorTag.contains("xz_view_")) xzi = parseint(indicatorTag.replace("xz_view_", ""));
        int oldIndex = selectedIndex;
        // clearSelection sets selectedIndex to -1, which is why the previous value is kept in
        // oldIndex first.
        if (selectedIndex > -1) clearSelection();
        // A second tap on the selected item only deselects it
        if (!fromRestoreOrSelection && parseint(itemView.getTag()) == oldIndex) return;
        // The item view's tag is its position in items, assigned in populateItems.
        selectedIndex = parseint(itemView.getTag());
        itemView.findViewById(R.id.selected_bg).setVisibility(View.VISIBLE);
        itemView.findViewById(R.id.bk).setBackgroundResource(R.drawable.shape17);
        setText(R.id.jine, items.get(selectedIndex).get("jinbi"));
        ((ImageView) findViewById(R.id.tixian_m)).setImageResource(parseint(items.get(selectedIndex).get("jinbi")) > parseint(AppConfig.userInfo.get("point")) ? R.drawable.crash_btn2 : R.drawable.crash_btn);
        // For any other cond_type, the row's task panel is hidden instead of filled.
        boolean isTaskCond = condType.equals("coupon") || condType.equals("jinbi") || condType.equals("sign") || condType.equals("news") || condType.equals("download");
        if (hdi > -1) {
            View taskView = hdLayout.findViewWithTag("hd_task_" + hdi);
            // measure(0, 0) measures with unspecified size, so getMeasuredWidth has a value to
            // centre the arrow on.
            itemView.measure(0, 0);
            ImageView arrow = taskView.findViewById(R.id.arrow);
            LinearLayout.LayoutParams arrowParams = (LinearLayout.LayoutParams) arrow.getLayoutParams();
            // Example: left 300 px, measured width 320 px and diptopx(18) = 54 at density 3 give
            // 300 + 160 - 54 = 406 px.
            arrowMargin = fromRestoreOrSelection && arrowMargin > 0 ? arrowMargin : itemView.getLeft() + itemView.getMeasuredWidth() / 2 - diptopx(18);
            arrowParams.leftMargin = arrowMargin;
            arrow.setLayoutParams(arrowParams);
            // hd panels show bk1 and hide bk2; cg panels show bk3 instead of bk1.
            if (isTaskCond) {bindTaskView(taskView, condType);taskView.findViewById(R.id.bk1).setVisibility(View.VISIBLE);taskView.findViewById(R.id.bk2).setVisibility(View.GONE);taskView.setVisibility(View.VISIBLE);} else taskView.setVisibility(View.GONE);
        }
        if (cgi > -1) {
            View taskView = cgLayout.findViewWithTag("cg_task_" + cgi);
            itemView.measure(0, 0);
            ImageView arrow = taskView.findViewById(R.id.arrow);
            LinearLayout.LayoutParams arrowParams = (LinearLayout.LayoutParams) arrow.getLayoutParams();
            arrowMargin = fromRestoreOrSelection && arrowMargin > 0 ? arrowMargin : itemView.getLeft() + itemView.getMeasuredWidth() / 2 - diptopx(18);
            arrowParams.leftMargin = arrowMargin;
            arrow.setLayoutParams(arrowParams);
            if (isTaskCond) {bindTaskView(taskView, condType);taskView.findViewById(R.id.bk3).setVisibility(View.VISIBLE);taskView.findViewById(R.id.bk2).setVisibility(View.GONE);taskView.setVisibility(View.VISIBLE);} else taskView.setVisibility(View.GONE);
        }
        if (xzi > -1) {
            View taskView = xzLayout.findViewWithTag("xz_task_" + xzi);
            itemView.measure(0, 0);
            ImageView arrow = taskView.findViewById(R.id.arrow);
            LinearLayout.LayoutParams arrowParams = (LinearLayout.LayoutParams) arrow.getLayoutParams();
            // The xz section subtracts 24 dp instead of 18 dp.
            arrowMargin = fromRestoreOrSelection && arrowMargin > 0 ? arrowMargin : itemView.getLeft() + itemView.getMeasuredWidth() / 2 - diptopx(24);
            arrowParams.leftMargin = arrowMargin;
            arrow.setLayoutParams(arrowParams);
            if (isTaskCond) {bindTaskView(taskView, condType);taskView.findViewById(R.id.bk1).setVisibility(View.VISIBLE);taskView.findViewById(R.id.bk2).setVisibility(View.GONE);taskView.setVisibility(View.VISIBLE);} else taskView.setVisibility(View.GONE);
        }
    }

    // Builds rows of three items per section, each row followed by a hidden task panel
    private void populateItems() {
        LinearLayout hdLayout=findViewById(R.id.hd),cgLayout=findViewById(R.id.cg),xzLayout=findViewById(R.id.xz);
        // All three sections are emptied first, so each call rebuilds them from items.
        xzLayout.removeAllViews();hdLayout.removeAllViews();cgLayout.removeAllViews();
        // With a 1080 px screen and diptopx(64) = 192, each item is (1080 - 192) / 3 = 296 px
        // wide.
        int screenWidth=getWindowManager().getDefaultDisplay().getWidth(),itemWidth=(screenWidth-diptopx(64))/3,
                hdRow=0,cgRow=0,xzRow=0,hdCount=0,cgCount=0,xzCount=0,restored=0;
        for (int i=0;i<items.size();i++) {
            ArrayMap<String,Object> item=items.get(i);
            View itemView=View.inflate(mContext,R.layout.item_tixian,null);itemView.setTag(i);
            RelativeLayout bk=itemView.findViewById(R.id.bk);
            RelativeLayout.LayoutParams bkLayoutParams=(RelativeLayout.LayoutParams) bk.getLayoutParams();
            // tixian_pos 3 items span the screen width minus 30 dp instead of a third.
            bkLayoutParams.width=parseint(item.get("tixian_pos"))==3?getWindowManager().getDefaultDisplay().getWidth()-diptopx(30):itemWidth;
            bk.setLayoutParams(bkLayoutParams);
            setText(itemView,R.id.balance,item.get("jine")+"元");setText(itemView,R.id.desc,item.get("tip"));
            // An item is locked when suo is 1 and keepDays is below 7; a locked item hides its
            // description and badge and shows the lock icon.
            itemView.findViewById(R.id.desc).setVisibility(strempty(item.get("tip"))||(parseint(item.get("suo"))==1&&keepDays<7)?View.GONE:View.VISIBLE);
            itemView.findViewById(R.id.lock).setVisibility(parseint(item.get("suo"))==1&&keepDays<7?View.VISIBLE:View.GONE);
            if (item.containsKey("day_tip")&&!strempty(item.get("day_tip"))) {setText(itemView,R.id.num_desc,item.get("day_tip"));itemView.findViewById(R.id.num_desc).setVisibility(View.VISIBLE);}
            // The badge drawable is looked up by name, for example badge 2 resolves "badge_2" in
            // the app's drawables.
            if (parseint(item.get("badge"))>0) {((ImageView)itemView.findViewById(R.id.badge)).setImageResource(getResources().getIdentifier("badge_"+item.get("badge"),"drawable",getPackageName()));itemView.findViewById(R.id.badge).setVisibility(parseint(item.get("suo"))==1&&keepDays<7?View.GONE:View.VISIBLE);}
            LinearLayout rowLayout;
            if (parseint(item.get("tixian_pos"))==1) {
                // hdRow counts items and hdCount counts rows; every third item starts a new row
                // followed by a hidden task panel. For example, five items make rows hd_0 (three
                // items) and hd_1 (two items), with panels hd_task_0 and hd_task_1.
                if (hdRow%3==0) {rowLayout=new LinearLayout(mContext);rowLayout.setTag("hd_"+hdCount);rowLayout.setOrientation(LinearLayout.HORIZONTAL);hdLayout.addView(rowLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));View taskView=View.inflate(mContext,R.layout.item_tixian_task_hd,null);taskView.setVisibility(View.GONE);taskView.setTag("hd_task_"+hdCount);hdLayout.addView(taskView);hdCount++;} else rowLayout=hdLayout.findViewWithTag("hd_"+(hdCount-1));
                bk.setTag("hd_view_"+(hdCount-1));rowLayout.addView(itemView);hdRow++;
            } else if (parseint(item.get("tixian_pos"))==2) {
                if (cgRow%3==0) {rowLayout=new LinearLayout(mContext);rowLayout.setTag("cg_"+cgCount);rowLayout.setOrientation(LinearLayout.HORIZONTAL);cgLayout.addView(rowLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));View taskView=View.inflate(mContext,R.layout.item_tixian_task_hd,null);taskView.setVisibility(View.GONE);taskView.setTag("cg_task_"+cgCount);cgLayout.addView(taskView);cgCount++;} else rowLayout=cgLayout.findViewWithTag("cg_"+(cgCount-1));
                bk.setTag("cg_view_"+(cgCount-1));rowLayout.addView(itemView);cgRow++;
            } else {
                // Every other tixian_pos, including 3, gets a row and a task panel to itself.
                rowLayout=new LinearLayout(mContext);rowLayout.setTag("xz_"+xzCount);rowLayout.setOrientation(LinearLayout.HORIZONTAL);xzLayout.addView(rowLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));View taskView=View.inflate(mContext,R.layout.item_tixian_task_hd,null);taskView.setVisibility(View.GONE);taskView.setTag("xz_task_"+xzCount);xzLayout.addView(taskView);xzCount++;
                bk.setTag("xz_view_"+(xzCount-1));rowLayout.addView(itemView);xzRow++;
            }
            // Section titles are shown only when the section has at least one item.
            findViewById(R.id.item_title1).setVisibility(hdRow>0?View.VISIBLE:View.GONE);findViewById(R.id.item_title2).setVisibility(cgRow>0?View.VISIBLE:View.GONE);findViewById(R.id.item_title3).setVisibility(xzRow>0?View.VISIBLE:View.GONE);
            itemView.setOnClickListener(new ItemClickListener(this,item,hdLayout,cgLayout,xzLayout));
            // Restore the previous selection, or select the first item on first load
            if (restored==0) {
                if (selectedIndex>-1) {if (i==selectedIndex) {applyItemState(itemView,hdLayout,cgLayout,xzLayout,tostring(item.get("cond_type")),true);restored=1;}}
                else if (firstLoad&&i==0) {firstLoad=false;applyItemState(itemView,hdLayout,cgLayout,xzLayout,tostring(item.get("cond_type")),true);restored=1;}
            }
        }
    }

    /**
     * Status 1 shows the ten-second message, status 2 shows the one-to-three-working-day message,
     * and status 3 hides the time line and says the money has been paid to the wallet.
     */
    private void showSuccessDialog(int status) {
        AlertDialog dialog=new AlertDialog.Builder(mContext).create();
        // setCancelable(false) leaves the bt button as the way to close the dialog.
        Window window=dialog.getWindow();dialog.show();window.setContentView(R.layout.single_bar_layout);dialog.setCancelable(false);setText(window,R.id.title,"提现申请成功");window.findViewById(R.id.success_bk).setVisibility(View.VISIBLE);window.findViewById(R.id.fail_bk).setVisibility(View.GONE);
        ((ImageView)window.findViewById(R.id.img)).setImageResource(status==3?R.drawable.crash_btn6:(status==1?R.drawable.succ2:R.drawable.succ1));
        setText(window,R.id.time,status==1?"（ 预计需10秒 ）":"（ 预计需1-3个工作日 ）");window.findViewById(R.id.time).setVisibility(status==3?View.GONE:View.VISIBLE);
        setText(window,R.id.tip,"<font color='#F21012'>*</font> "+
                (status==1?"当前提现人数较多，大约10秒后到账微信":(status==2?"当前提现人数较多，我们将在1-3个工作日内审核并到账微信":"已打款到您的微信钱包，请查看微信零钱明细")));
        window.findViewById(R.id.bt).setOnClickListener(view -> {dialog.dismiss();});
    }

    /**
     * Posts the selected amount and shows loading until a response arrives. The body is
     * "gate=wechat&amount=<jine>&" plus the common params. When jine equals "0.3", it is prefixed
     * with "pos=98&" for download-type items or "pos=99&" otherwise; for example, a sign item
     * worth 0.3 sends "pos=99&gate=wechat&amount=0.3&...".
     */
    private void submitWithdraw() {
        AppUtils.showLoading(mContext);
        new HttpRequest(mContext, new RequestCallback() {
            @Override
            public void onError() {AppUtils.hideLoading();}
            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                showSuccessDialog(parseint(map.get("status")));
                // After a successful withdrawal of a locked item, the selection is reset so the
                // rebuild selects the first item again.
                if (parseint(items.get(selectedIndex).get("suo"))==1) {selectedIndex=-1;arrowMargin=0;firstLoad=true;}
                updateuser();loadExchangeData();AppUtils.hideLoading();
            }

            @Override
            public void onFailure(ArrayMap<String, Object> map, Context context) {
                // A response without a code becomes -1 and falls through to the default handler.
                int code=map.containsKey("code")?parseint(map.get("code")):-1;
                if (code==40354) {
                    showCustomTipsDialog("提示",tostring(map.get("message")));
                } else if (code==40305) {
                    // Exceptions here, such as a details value that is not a map, are printed and
                    // swallowed so that hideLoading below still runs.
                    try {
                        if (!tostring(items.get(selectedIndex).get("cond_type")).equals("download")) {
                            String title="温馨提示";
                            if (map.containsKey("details")) {ArrayMap<String,Object> details=(ArrayMap<String,Object>)map.get("details");if (details.containsKey("title")) {title=tostring(details.get("title"));}}
                            showTaskTipsDialog(title,tostring(map.get("message")),tostring(items.get(selectedIndex).get("cond_type")));
                        }
                    } catch (Exception e) {e.printStackTrace();}
                } else {super.onFailure(map,context);}
                AppUtils.hideLoading();
            }
        }).request("https://api.server.example/api/v2/cash/exchange",(items.get(selectedIndex).get("jine").equals("0.3")?"pos="+(tostring(items.get(selectedIndex).get("cond_type")).equals("download")?"98":"99")+"&":"")+"gate=wechat&amount="+items.get(selectedIndex).get("jine")+"&"+AppUtils.getCommonParams(mContext));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the sign-in and coupon screens; their RESULT_OK closes this
        // screen too and passes RESULT_OK on to its caller.
        if (requestCode==1&&resultCode==RESULT_OK) {setResult(RESULT_OK,new Intent());finish();}
    }

    @Override
    protected void setProFile(ArrayMap<String,Object> map) {
        if (map!= null) {
            // The balance comes from AppConfig.userInfo, not from the map argument.
            setText(R.id.balance,"≈"+AppConfig.userInfo.get("balance")+"元");
            // Points of at least 1,000,000 are shown in units of ten thousand, for example
            // 1,234,567 shows "123万+".
            setText(R.id.jinbi,parseint(map.get("point"))>=1000000?(parseint(map.get("point"))/10000)+"万+":tostring(map.get("point")));
            setText(R.id.coupon,map.get("ticket"));
        }
    }

    // Locked items show a hint bubble instead of being selected
    public void onItemSelected(ArrayMap item,LinearLayout hdLayout,LinearLayout cgLayout,LinearLayout xzLayout,View itemView) {
        // Any open lock bubble is hidden on every tap before the new state is decided.
        findViewById(R.id.tank).setVisibility(View.GONE);
        // Uses the same lock rule as populateItems; a locked item clears any selection and
        // positions the bubble instead.
        if (parseint(item.get("suo"))==1&&keepDays<7) {
            if (selectedIndex>-1) clearSelection();
            RelativeLayout tank=findViewById(R.id.tank);
            RelativeLayout.LayoutParams tankLayoutParams = (RelativeLayout.LayoutParams) tank.getLayoutParams();
            tankLayoutParams.leftMargin=parseint(itemView.getTag())==0?diptopx(17):itemView.getLeft()-diptopx(46);
            // Each row is assumed to be 85 dp tall: item index 4 is in row 1, so the top margin is
            // 85 - 21 = 64 dp.
            tankLayoutParams.topMargin=parseint(itemView.getTag())/3*diptopx(85)-diptopx(21);
            tank.setLayoutParams(tankLayoutParams);
            ImageView arrow=findViewById(R.id.tank_arrow);
            LinearLayout.LayoutParams arrowLayoutParams = (LinearLayout.LayoutParams) arrow.getLayoutParams();
            // The first item uses a 25 dp arrow offset and a 17 dp bubble margin; every other item
            // uses 81 dp and its own left edge minus 46 dp.
            arrowLayoutParams.leftMargin=diptopx(parseint(itemView.getTag())==0?25:81);
            arrow.setLayoutParams(arrowLayoutParams);
            findViewById(R.id.tank).setVisibility(View.VISIBLE);
        } else {applyItemState(itemView,hdLayout,cgLayout,xzLayout,tostring(item.get("cond_type")),false);}
    }

    @Override
    public void onResume() {super.onResume();
        // Ends the loading indicator started by the bind tap once the user returns.
        if(awaitingWechatBind){awaitingWechatBind=false;AppUtils.hideLoading();}
        if (AppConfig.userInfo!=null) setProFile(AppConfig.userInfo);
        // Refreshes on every resume so counters and balances reflect tasks done on other screens.
        updateuser();loadExchangeData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerView != null) bannerView.destroy();
        // Releases the banner ad created in loadBannerAd.
        if (gmBannerAd != null) gmBannerAd.destroy();
    }

    /**
     * Set by the bind tap and cleared in onResume.
     */
    boolean awaitingWechatBind=false;
}
