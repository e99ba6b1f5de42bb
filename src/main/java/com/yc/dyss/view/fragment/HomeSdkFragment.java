/*
 * Runs a home screen that, on every resume, queries reward endpoints and turns each reply into
 * labels, click handlers, countdowns and dialogs. The static flag AppConfig.dialogShowing orders
 * the popup chain: checkRegReward leads to the registration dialog or checkSignState, which leads
 * to the sign dialog or refreshRedEnvelope. A channel list drives the news feed, shown either as a
 * ListView paged through NativeCPUManager or as one CpuAdView per channel. A 500 ms timer finds
 * the landing-page activity and keeps it in lpActivity. There it runs a progress ring for
 * timeLimitSeconds, after which requestCoinReward pays out and makes the ring ready again.
 */
package com.yc.dyss.view.fragment;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.mobads.sdk.api.CPUAdRequest;
import com.baidu.mobads.sdk.api.CPUWebAdRequestParam;
import com.baidu.mobads.sdk.api.CpuAdView;
import com.baidu.mobads.sdk.api.CpuLpFontSize;
import com.baidu.mobads.sdk.api.IBasicCPUData;
import com.baidu.mobads.sdk.api.NativeCPUManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.yc.dyss.R;
import com.yc.dyss.update.UpdateChecker;
import com.yc.dyss.ad.RewardVideoManager;
import com.yc.dyss.config.AppConfig;
import com.yc.dyss.fview.FloatingMagnetView;
import com.yc.dyss.fview.FloatingViewListener;
import com.yc.dyss.fview.FloatingViewManager;
import com.yc.dyss.fview.util.ScreenSizeHelper;
import com.yc.dyss.net.HttpRequest;
import com.yc.dyss.net.RequestCallback;
import com.yc.dyss.rolling.DataSetAdapter;
import com.yc.dyss.rolling.VerticalRollingTextView;
import com.yc.dyss.storage.LocalStore;
import com.yc.dyss.util.AppUtils;
import com.yc.dyss.util.DeviceUtils;
import com.yc.dyss.util.NavigationBarUtils;
import com.yc.dyss.view.MainActivity;
import com.yc.dyss.view.WxLoginActivity;
import com.yc.dyss.view.activity.QianDaoActivity;
import com.yc.dyss.view.activity.StepListActivity;
import com.yc.dyss.view.activity.TiXianActivity;
import com.yc.dyss.view.activity.ZhuanPanActivity;
import com.yc.dyss.view.activity.bdnews.AbstractViewHolder;
import com.yc.dyss.view.activity.bdnews.OnePicViewHolder;
import com.yc.dyss.view.activity.bdnews.RefreshAndLoadMoreView;
import com.yc.dyss.view.activity.bdnews.ThreePicsViewHolder;
import com.yc.dyss.view.activity.bdnews.VideoViewHolder;
import com.yc.dyss.view.custom.CircularProgressView;
import com.yc.dyss.view.custom.CustomApplication;
import com.yc.dyss.view.custom.CustomScrollView;
import com.yc.dyss.view.custom.HomeTabListener;
import com.yc.dyss.view.dialog.RewardDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Home tab. It shows the step counter and step red packets, the daily bubbles, the red-packet rain
 * countdown and the registration and sign-in dialog chain. It also hosts the news feed, either the
 * native list or a CpuAdView depending on AppConfig.newsCustomRender. It drives the reading-reward
 * ring shown on top of the news landing-page activity held in lpActivity.
 */
@SuppressLint("ValidFragment")
public class HomeSdkFragment extends BaseFragment implements HomeTabListener {
    /**
     * The outer CustomScrollView; resetScroll and the scroll listener switch its intercept flag
     * between the collapsed home layout and the docked news list.
     */
    private CustomScrollView scrollView;
    private View contentView;
    /**
     * Last vertical offset seen by the scroll listener. When it is at or below the top of tab_ly
     * the page counts as docked, which both the touch listener and onBackPressed test.
     */
    private int scrollY = 0;
    /**
     * Static, so all instances share it. -1 means no state yet. applyNewsState copies the server
     * "status" here: 1 stops startReadProgress and shows the finished look, and 2 hides the read
     * counter.
     */
    private static int redEnvStatus = -1;
    /**
     * Seconds the reading ring takes to fill, from the "time" key. startReadProgress multiplies it
     * by 1000, so 30 gives a 30 000 ms run; it is reset to 0 when the landing page is left.
     */
    private int timeLimitSeconds = 0;
    /**
     * Token from the news coin state, sent back as the ticket query value when requestCoinReward
     * claims a finished ring.
     */
    private String ticket = "";
    /**
     * Gate for startReadProgress: while it is true the ring will not start. It begins true so
     * nothing runs until loadNewsCoin succeeds, is set true again as each run starts, and is
     * cleared only after a claim settles or fails.
     */
    private boolean newsRewardPending = true;
    /**
     * Set when a ring finishes and cleared when its claim returns, so a second finish during the
     * request sends no second claim.
     */
    private boolean rewardInProgress = false;
    /**
     * Server "type" copied by applyNewsState. 1 makes a tap on the floating view open the
     * reading-reward dialog; any other value opens the guide dialog with a rewarded video.
     */
    private int newsType = 1;
    /**
     * Claims paid during this landing-page visit. Once it reaches singleNum (when singleNum is
     * above 0), the ring stops starting until a jump event resets it.
     */
    private int readCount = 0;
    /**
     * Per-visit claim limit from "single_num"; 0, the default when the key is absent, turns the
     * limit off.
     */
    private int singleNum = 0;
    /**
     * Both are kept as strings from the coin replies and written into readRewardDialog whenever it
     * is open.
     */
    private String todayCoin = "0";
    private String todayTotal = "0";
    /**
     * Tip overlay added into the floating container. loadNewsCoin fills its text and shows it
     * until the user closes it once.
     */
    private View newsTipView;
    private FloatingMagnetView floatingMagnet;
    private FloatingViewManager floatingView;
    /**
     * Set by the watcher when it adopts a landing page, so later polls ignore the same page.
     * onExitLp clears it so the next page can be found.
     */
    private boolean activityFound = false;
    /**
     * News opens counted while logged in. It is sent when the landing page is left and zeroed only
     * after that report succeeds, so a failed report carries its count into the next one.
     */
    private int newsClickCount = 0;
    /**
     * Created with the fragment, prepared by loadCoinSound and released in onDestroy;
     * requestCoinReward plays it on each paid claim.
     */
    private MediaPlayer coinSoundPlayer = new MediaPlayer();
    /**
     * Held so a coin reply can refresh its count and coin texts while it is open; either of its
     * buttons sets it back to null.
     */
    private AlertDialog readRewardDialog;
    /**
     * Held so each tick of redEnvTimer can also update the time text in this dialog; its buttons
     * set it back to null.
     */
    private AlertDialog careTipDialog;
    /**
     * Allows at most one watcher: startActivityWatcher returns early while this is set, and
     * onDestroy cancels and clears it.
     */
    private Timer activityWatchTimer;
    /**
     * Three separate countdowns: the rain wait on the home screen, the wait inside the rain reward
     * dialog, and the video-box wait. Each is cancelled before it is replaced.
     */
    private CountDownTimer redEnvTimer;
    private CountDownTimer coinCountDownTimer;
    private CountDownTimer videoDownTimer;
    /**
     * When true, initView scrolls straight to the docked news list shortly after layout.
     */
    private boolean initialScroll;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_sdk;
    }

    /**
     * 首页
     */
    public HomeSdkFragment() {
        initialScroll = false;
    }

    /**
     * Passing true opens the fragment already scrolled down to the news tabs; the no-argument
     * constructor leaves it false.
     */
    public HomeSdkFragment(boolean initialScroll) {
        this.initialScroll = initialScroll;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initView(View view) {
        // Static reference read by getInstance. Each initView replaces it, so callers reach
        // whichever fragment was set up last.
        instance = this;
        setImmersiveStatusBar(true);
        // Logged in with user data: asks for confirmation and hands on to SyncStepListener. Logged
        // in without user data: nothing happens. Logged out: opens the login screen.
        findView(R.id.kefu_btn).setOnClickListener(v -> {
            if (AppConfig.isLoggedIn) {
                if (AppConfig.userInfo != null) {
                    showConfirmDialog("同步微信步数", getString(R.string.app_name) + "采用App计步的方式，受App保活时长的影响，步数可能并不准确，您可以同步微信运动步数", "去同步 >", false, new SyncStepListener(this));
                }
            } else {
                startActivity(WxLoginActivity.class);
            }
        });
        findView(R.id.all_task_list).setOnClickListener(v -> {
            if (AppConfig.isLoggedIn) {
                startActivity(StepListActivity.class);
            } else {
                startActivity(WxLoginActivity.class);
            }
        });
        // Both GIFs use DiskCacheStrategy.RESOURCE, so Glide keeps the decoded resource on disk
        // rather than the source data.
        Glide.with(activity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.main_price).into((ImageView) findView(R.id.bonus_img));
        Glide.with(activity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.main_price).into((ImageView) findView(R.id.max_point_img));
        findView(R.id.click_qiandao).setOnClickListener(v -> {
            startActivity(AppConfig.isLoggedIn ? QianDaoActivity.class : WxLoginActivity.class);
        });
        findView(R.id.zhuanpan_img).setOnClickListener(v -> {
            startActivity(AppConfig.isLoggedIn ? ZhuanPanActivity.class : WxLoginActivity.class);
        });
        findView(R.id.tixian_img).setOnClickListener(v -> {
            startActivity(AppConfig.isLoggedIn ? TiXianActivity.class : WxLoginActivity.class);
        });
        // Toggles the channel grid. The arrow icon is picked after the toggle, so it reflects the
        // new visibility.
        findView(R.id.all).setOnClickListener(v -> {
            findView(R.id.nub_list_layout).setVisibility(findView(R.id.nub_list_layout).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            ((ImageView) findView(R.id.all)).setImageResource(findView(R.id.nub_list_layout).getVisibility() == View.VISIBLE ? R.drawable.main_xiala2 : R.drawable.main_xiala);
        });
        // The grid panel gets the same toggle, so a tap anywhere on it closes it.
        findView(R.id.nub_list_layout).setOnClickListener(v -> {
            findView(R.id.nub_list_layout).setVisibility(findView(R.id.nub_list_layout).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            ((ImageView) findView(R.id.all)).setImageResource(findView(R.id.nub_list_layout).getVisibility() == View.VISIBLE ? R.drawable.main_xiala2 : R.drawable.main_xiala);
        });
        RelativeLayout toolbar = (RelativeLayout) findView(R.id.toolbar);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
        // The bar is 48dp plus the status bar height, because the immersive status bar lies over
        // the top of the layout. At density 3 with a 72 px status bar that is 144 + 72 = 216 px.
        params.height = getStatusBarHeight() + AppUtils.dp2px(activity, 48);
        toolbar.setLayoutParams(params);
        //动态资讯列表容器
        contentView = findView(AppConfig.newsCustomRender ? R.id.refresh_listview : R.id.cpu_ad_view);
        // contentView, picked just above by AppConfig.newsCustomRender, is the container whose
        // height resetScroll and the scroll listener adjust.
        scrollView = (CustomScrollView) findView(R.id.main_scroll);
        // Starts collapsed: scrolled to the top, toolbar and qipao hidden, touch interception on,
        // and the news container as tall as the screen.
        resetScroll();
        //返回按钮
        findView(R.id.back).setOnClickListener(v -> {
            resetScroll();
        });
        findView(R.id.close).setOnClickListener(v -> {
            resetScroll();
        });
        //滚动竖向滚动视图
        scrollView.setOnScrollChangeListener((CustomScrollView.OnScrollChangedListener) (scrollView, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            //上滑显示固定导航栏
            this.scrollY = scrollY;
            // Reaching the top of tab_ly docks the page. The view is pinned at that offset, the
            // toolbar and qipao appear, and the news container shrinks to the rest of the screen.
            // Example at density 3: 2340 px real height − 423 px (141dp) − 126 px navigation bar −
            // 72 px status bar = 1719 px.
            if (scrollY >= findView(R.id.tab_ly).getTop()) {
                findView(R.id.qipao).setVisibility(View.VISIBLE);//显示看资讯按钮
                findView(R.id.toolbar).setVisibility(View.VISIBLE);
                this.scrollView.scrollTo(0, findView(R.id.tab_ly).getTop());
                Point outSize = new Point();
                activity.getWindowManager().getDefaultDisplay().getRealSize(outSize);
                ViewGroup.LayoutParams contentParams = contentView.getLayoutParams();
                contentParams.height = outSize.y - AppUtils.dp2px(activity, 141) - NavigationBarUtils.getNavigationBarHeight(activity) - (!NavigationBarUtils.isStatusBarHidden(activity) ? getStatusBarHeight() : 0);
                contentView.setLayoutParams(contentParams);
                // With interception off, the news list receives drags itself, so it scrolls while
                // the outer view stays pinned.
                this.scrollView.setInterceptTouchEvent(false);
            }
        });
        // Consumes every touch once docked, so the outer view cannot be dragged back. Above the
        // tab row it returns false and normal scrolling goes on.
        scrollView.setOnTouchListener((v, event) -> {
            return scrollY >= findView(R.id.tab_ly).getTop();
        });
        //动态资讯列表tab
        loadChannels();
        // The sound is prepared once here so requestCoinReward can start it at once later. From
        // the next line on, the watcher polls for a landing page.
        loadCoinSound();
        startActivityWatcher();
        if (this.initialScroll) {
            // Delayed by 100 ms rather than run inline, because tab_ly has no top position until
            // layout has run.
            scrollView.postDelayed(() -> {
                this.scrollView.scrollTo(0, findView(R.id.tab_ly).getTop());
            }, 100);
        }
    }

    /**
     * 隐藏动态消息流的底部导航
     */
    private void resetScroll() {
        // Returns when called before initView has set both views.
        if (scrollView == null || contentView == null) {
            return;
        }
        // Undocks: scrolls to the top, hides the docked controls, gives touch handling back to the
        // outer view and restores the full-screen container height.
        scrollView.scrollTo(0, 0);
        findView(R.id.qipao).setVisibility(View.GONE);
        findView(R.id.toolbar).setVisibility(View.GONE);
        scrollView.setInterceptTouchEvent(true);
        Point outSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(outSize);
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        params.height = outSize.y;
        contentView.setLayoutParams(params);
    }

    /**
     * Consumes back, and undocks, only while docked; otherwise returns false and leaves back to
     * the host.
     */
    @Override
    public boolean onBackPressed() {
        //返回主界面
        if (scrollY >= findView(R.id.tab_ly).getTop()) {
            resetScroll();
            return true;
        }
        return false;
    }

    //sdk
    private CPUAdRequest.Builder builder;
    private NativeCPUManager cpuManager;
    private RefreshAndLoadMoreView refreshView;
    /**
     * Channel entries from the server: "channel" holds the id passed to the ad SDK and "title" the
     * label text. selectedChannel is an index into this list and also the tag of the matching tab
     * and grid views.
     */
    private List<ArrayMap<String, Object>> channelList;
    private int selectedChannel = 0;
    private ListView listView;
    /**
     * True between onPause and onResume; refreshRedEnvelope will not open the rain box while it is
     * set.
     */
    private boolean paused = false;
    /**
     * Set when the registration dialog sends the user to log in. If the user comes back logged in,
     * checkRegReward claims at once instead of showing the dialog again; onResume clears it if the
     * user is still logged out.
     */
    private boolean pendingWxLogin = false;
    /**
     * Running float animations keyed by name. Repeated refreshes then leave a running one alone,
     * and onDestroy can cancel them all.
     */
    private ArrayMap<String, AnimationSet> animationSets = new ArrayMap<>();//红包动画

    @Override
    public void onDestroy() {
        // Animations, timers and the player are all handled in one try block, so an exception in
        // one step skips the rest and is only logged.
        super.onDestroy();
        try {
            if (this.animationSets.size() > 0) {
                for (String key : this.animationSets.keySet()) {
                    AnimationSet set = this.animationSets.get(key);
                    if (set != null) {
                        set.cancel();
                    }
                }
            }
            if (activityWatchTimer != null) {
                activityWatchTimer.cancel();
                activityWatchTimer = null;
            }
            if (coinSoundPlayer != null) {
                coinSoundPlayer.stop();
                coinSoundPlayer.release();
            }
            if (redEnvTimer != null) {
                redEnvTimer.cancel();
                redEnvTimer = null;
            }
            if (videoDownTimer != null) {
                videoDownTimer.cancel();
                videoDownTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (pendingWxLogin && !AppConfig.isLoggedIn) {
            pendingWxLogin = false;
        }
        // Every resume reloads all home data through refreshAll. This includes the direct onResume
        // calls made by RewardDialog dismiss listeners.
        refreshAll();
    }

    /**
     * 展示广告.开红包的弹窗
     *
     * @param showAd
     * @param hint
     * @param vdown
     */
    private void showRedPacketDialog(boolean showAd, String hint, int vdown) {
        // showAd decides whether the open button first plays a rewarded video (slot 3, with vdown
        // == 1 passed on) or claims the rain reward at once. Dismissal is left to the callbacks.
        try {
            if (activity.isFinishing()) {
                return;
            }
            //领红包弹窗
            final AlertDialog dialog = new AlertDialog.Builder(activity).create();
            Window window = dialog.getWindow();
            // show() comes before setContentView because AlertDialog installs its own layout when
            // first shown, which would replace a layout set earlier. The other dialogs here follow
            // the same order.
            dialog.show();
            window.setContentView(R.layout.dialog_red_packet);
            dialog.setCancelable(false);
            setWindowHtmlText(window, R.id.desc, hint);
            window.findViewById(R.id.desc).setVisibility(View.VISIBLE);
            ((ImageView) window.findViewById(R.id.cover)).setImageResource(R.drawable.red_envelope_ico);
            window.findViewById(R.id.open).setOnClickListener(view -> {
                if (showAd) {
                    //观看激励视频
                    RewardVideoManager.getInstance().showRewardVideo(activity, 3, "", new RainAdCallback(this, dialog), vdown == 1);
                } else {
                    requestRainReward(dialog);
                }
            });
            //关闭
            window.findViewById(R.id.close_btn).setOnClickListener(view -> {
                // Close sends close=1 to the rain endpoint, and RainCloseCallback receives the
                // dialog.
                new HttpRequest(activity, new RainCloseCallback(this, dialog)).request("https://app.example/api/v2/reward/rain", "close=1");
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 先观看广告在显示的广告
     */
    private void showGuideDialog() {
        try {
            // Built on the landing page rather than the home activity, because it is opened from
            // the floating view shown there.
            if (lpActivity == null || lpActivity.isFinishing()) {
                return;
            }
            //完成指导弹窗
            final AlertDialog dialog = new AlertDialog.Builder(lpActivity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_red_packet);
            dialog.setCancelable(false);
            ((ImageView) window.findViewById(R.id.cover)).setImageResource(R.drawable.finshin_drawl);
            // Opens the rewarded video with slot 6; GuideAdCallback receives the dialog.
            window.findViewById(R.id.open).setOnClickListener(view -> {
                // 观看广告
                RewardVideoManager.getInstance().showRewardVideo(lpActivity, 6, "", new GuideAdCallback(this, dialog));
            });
            //取消
            window.findViewById(R.id.close_btn).setOnClickListener(view -> {
                dialog.dismiss();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示阅读奖励弹窗
     */
    private void showReadRewardDialog() {
        try {
            if (lpActivity == null || lpActivity.isFinishing()) {
                return;
            }
            // Stored in the field so requestCoinReward and loadNewsCoin can update count and
            // current_coin while it is open.
            readRewardDialog = new AlertDialog.Builder(lpActivity).create();
            Window window = readRewardDialog.getWindow();
            readRewardDialog.show();
            readRewardDialog.setContentView(R.layout.dialog_newsreward);
            readRewardDialog.setCancelable(false);
            setWindowHtmlText(window, R.id.title, "看资讯领金币");
            // Shows todayTotal and todayCoin as last fetched; both are "0" until the first coin
            // reply of the visit.
            setWindowHtmlText(window, R.id.count, todayTotal);
            setWindowHtmlText(window, R.id.current_coin, "+" + todayCoin);
            setWindowHtmlText(window, R.id.message, "1.点击进入任意资讯或视频，<font color='#323232'>进度条即可转动</font>；<br/>" + "2.当进度条转满一圈时，可自动领取奖励；<br/>" + "3.当进度条停止转动时，<font color='#323232'>向上滑动页面或换一篇可继续转动。</font>");
            window.findViewById(R.id.close_btn).setOnClickListener(v -> {
                if (readRewardDialog != null) {
                    readRewardDialog.dismiss();
                    readRewardDialog = null;
                }
            });
            window.findViewById(R.id.ok).setOnClickListener(v -> {
                if (readRewardDialog != null) {
                    readRewardDialog.dismiss();
                    readRewardDialog = null;
                }
            });
            //旋转动画
            Animation rotaAnimation = AnimationUtils.loadAnimation(lpActivity, R.anim.rotate_anim);
            // A linear interpolator keeps the rotation at constant speed, so repeats join without
            // easing.
            rotaAnimation.setInterpolator(new LinearInterpolator());
            window.findViewById(R.id.rotate_img).startAnimation(rotaAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册奖励弹窗
     */
    private void showLoginRewardDialog() {
        try {
            if (activity.isFinishing()) {
                return;
            }
            final AlertDialog dialog = new AlertDialog.Builder(activity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_red_packet);
            dialog.setCancelable(false);
            ((ImageView) window.findViewById(R.id.cover)).setImageResource(AppConfig.isLoggedIn ? R.drawable.login_reward : R.drawable.logining_drawl);
            // Logged in: claims the registration reward and closes. Logged out: marks
            // pendingWxLogin, opens login and clears dialogShowing, so the next resume can run
            // checkRegReward again.
            window.findViewById(R.id.open).setOnClickListener(view -> {
                //领取奖励
                if (AppConfig.isLoggedIn) {
                    requestRegReward();
                    dialog.dismiss();
                } else {
                    pendingWxLogin = true;
                    startActivity(WxLoginActivity.class);
                    dialog.dismiss();
                    AppConfig.dialogShowing = false;
                }
            });
            // Closing skips the reward and goes on to the sign check, which keeps dialogShowing
            // set.
            window.findViewById(R.id.close_btn).setOnClickListener(view -> {
                dialog.dismiss();
                checkSignState();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 签到领奖励弹窗
     *
     * @param list
     */
    private void showSignDialog(List<ArrayMap<String, Object>> list) {
        try {
            if (activity.isFinishing()) {
                return;
            }
            final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.CPUDialogBottomAnimTheme).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_sign);
            dialog.setCancelable(false);
            // Each entry's "note" becomes one line of the rolling text; a missing note shows as
            // "null" through String.valueOf.
            ArrayList<String> messages = new ArrayList<>();
            for (ArrayMap<String, Object> item : list) {
                messages.add(String.valueOf(item.get("note")));
            }
            VerticalRollingTextView rollingView = (VerticalRollingTextView) window.findViewById(R.id.sign_bottom_dialog_vertical_rolling_text_view);
            rollingView.setDataSetAdapterQuiet(new DataSetAdapter(messages) {

                @Override
                protected CharSequence getText(Object item) {
                    return (String) item;
                }
            });
            rollingView.startRolling();
            // Sends the user to the sign screen, or to login when logged out, and frees the flag.
            window.findViewById(R.id.go).setOnClickListener(v -> {
                startActivity(AppConfig.isLoggedIn ? QianDaoActivity.class : WxLoginActivity.class);
                dialog.dismiss();
                AppConfig.dialogShowing = false;
            });
            // dialogShowing is cleared before refreshRedEnvelope runs, because that method returns
            // early while the flag is set.
            window.findViewById(R.id.close_btn).setOnClickListener(v -> {
                dialog.dismiss();
                AppConfig.dialogShowing = false;
                refreshRedEnvelope();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 气泡红包弹窗
     *
     * @param type 气泡编号
     */
    private void showFloatRedPacket(final int type) {
        try {
            if (activity.isFinishing()) {
                return;
            }
            // The flag is set here, and in this method only the close button clears it.
            // FloatRedPacketAdCallback gets the bubble number; requestBubbleReward maps 1 to the
            // first bubble endpoint and any other number to the second.
            AppConfig.dialogShowing = true;
            final AlertDialog dialog = new AlertDialog.Builder(activity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_red_packet);
            dialog.setCancelable(false);
            ((ImageView) window.findViewById(R.id.cover)).setImageResource(R.drawable.float_top_hongbao);
            window.findViewById(R.id.open).setOnClickListener(view -> {
                RewardVideoManager.getInstance().showRewardVideo(activity, 23, "", new FloatRedPacketAdCallback(this, dialog, type));
            });
            window.findViewById(R.id.close_btn).setOnClickListener(view -> {
                AppConfig.dialogShowing = false;
                dialog.dismiss();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示步数红包
     *
     * @param showAd
     * @param no
     */
    private void showStepRedPacket(boolean showAd, final int no) {
        if (activity.isFinishing()) {
            return;
        }
        // Set when the dialog opens; the close button, the reward dialog's close, and a failed claim or video clear it.
        AppConfig.dialogShowing = true;
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_red_packet);
        dialog.setCancelable(false);
        ((ImageView) window.findViewById(R.id.cover)).setImageResource(R.drawable.mainbuzhouhongbao);
        // The dialog closes as soon as the video or claim starts, whatever its result. no is the
        // 1-based position taken from the step cell's tag.
        window.findViewById(R.id.open).setOnClickListener(view -> {
            if (showAd) {
                //观看激励视频
                RewardVideoManager.getInstance().showRewardVideo(activity, 24, "", new StepRedPacketAdCallback(this, no));
            } else {
                requestStepReward(no);
            }
            dialog.dismiss();
        });
        // Close ends this step and frees the flag for other dialogs.
        window.findViewById(R.id.close_btn).setOnClickListener(view -> {
            dialog.dismiss();
            AppConfig.dialogShowing = false;
        });
    }

    /**
     * 刷新红包雨倒计时，
     */
    private void startRedEnvTimer(int time) {
        // Starts only when no countdown is running, so a call made while one runs keeps the old
        // end time. refreshRedEnvelope cancels the old one first so that a fresh time takes
        // effect.
        if (redEnvTimer == null) {
            redEnvTimer = new CountDownTimer(1000L * time, 1000L) {
                @Override
                public void onTick(long l) {
                    // One second is added to the remaining milliseconds. For time = 90, the first
                    // tick passes about 90 995 ms instead of about 89 995 ms to formatTime; the
                    // care-tip dialog, when open, shows the same value.
                    setHtmlText(R.id.red_envelope_txt, AppUtils.formatTime((int) (l + 1000)));
                    if (careTipDialog != null) {
                        setWindowHtmlText(careTipDialog.getWindow(), R.id.time, AppUtils.formatTime((int) (l + 1000)));
                    }
                }

                @Override
                public void onFinish() {
                    // Clears the field so startRedEnvTimer can create a new countdown next time.
                    if (redEnvTimer != null) {
                        redEnvTimer.cancel();
                        redEnvTimer = null;
                    }
                    setHtmlText(R.id.red_envelope_txt, "");
                    // When the wait ends, the popup chain runs again from the registration check,
                    // which ends in refreshRedEnvelope and can show the rain box.
                    checkRegReward();
                }
            };
            redEnvTimer.start();
        }
    }

    public static HomeSdkFragment instance;

    /**
     * Returns the fragment most recently set up by initView, or null before any has been.
     */
    public static HomeSdkFragment getInstance() {
        if (instance != null) {
            return instance;
        }
        return null;
    }

    /**
     * 刷新红包雨状态
     */
    final void refreshRedEnvelope() {
        // Nothing is fetched while logged out or while another dialog in the chain is open.
        if (!AppConfig.isLoggedIn) {
            return;
        }
        if (AppConfig.dialogShowing) {
            return;
        }
        new HttpRequest(activity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // Any running countdown is dropped first so the reply's time is the one used.
                if (redEnvTimer != null) {
                    redEnvTimer.cancel();
                    redEnvTimer = null;
                }
                TextView textView = (TextView) findView(R.id.red_envelope_txt);
                findView(R.id.red_envelope_img).setVisibility(View.VISIBLE);
                // Three outcomes. red_e 1 means a packet is ready now. Otherwise a positive
                // red_e_count means more later today and starts the wait. Otherwise none are left
                // today.
                if (toInt(data.get("red_e")) == 1) {
                    textView.setText("可领取");
                    // The image gets an empty click handler, so a handler from an earlier state no
                    // longer fires.
                    findView(R.id.red_envelope_img).setOnClickListener(v -> {
                    });
                    // Checked again inside the callback because the flags can change while the
                    // request is in flight. rainDialogShown limits the rain box to once until
                    // showCoinRewardDialog is closed. Nothing is shown while the fragment is
                    // paused.
                    if (!paused && !AppConfig.dialogShowing && !AppConfig.rainDialogShown) {
                        AppConfig.rainDialogShown = true;
                        AppConfig.dialogShowing = true;
                        Glide.with(activity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.red_rain_box).into((ImageView) findView(R.id.red_rain_box));
                        findView(R.id.open_red_rain_box).setVisibility(View.VISIBLE);
                        // The box GIF plays for 2 s, then the packet dialog opens. red_e_show_ad
                        // decides the video step, red_e_count goes into the hint and red_e_vdown
                        // is passed through.
                        new CountDownTimer(2000, 1000) {
                            @Override
                            public void onTick(long t) {
                            }

                            @Override
                            public void onFinish() {
                                findView(R.id.open_red_rain_box).setVisibility(View.GONE);
                                //弹出红包弹窗
                                showRedPacketDialog(toInt(data.get("red_e_show_ad")) == 1, "今日剩" + data.get("red_e_count") + "个红包", toInt(data.get("red_e_vdown")));
                            }
                        }.start();
                    }
                } else if (toInt(data.get("red_e_count")) > 0) {
                    // red_e_time is the wait in seconds. Tapping the image meanwhile opens the
                    // care tip, whose time text the countdown also updates.
                    startRedEnvTimer(toInt(data.get("red_e_time")));
                    findView(R.id.red_envelope_img).setOnClickListener(v -> {
                        //领取提示
                        showCareTipDialog(toText(data.get("red_e_care_tip")));
                    });
                } else {
                    textView.setText("明天再领");
                    findView(R.id.red_envelope_img).setOnClickListener(v -> {
                        AppUtils.showToast(activity, "明天再领");
                    });
                }
            }
        }, "GET").request("https://app.example/api/v2/reward/rain", null);
    }

    /**
     * 刷新气泡
     */
    private void refreshBubbles() {
        //每日气泡
        new HttpRequest(activity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // Pocket reply: status 0 means none left today. A positive interval is the wait in
                // seconds, shown once and not counted down. Otherwise the pocket can be opened.
                if (toInt(data.get("status")) == 0) {
                    setHtmlText(R.id.bubble_txt, "明天再领");
                    findView(R.id.qipao).setOnClickListener(v -> {
                        AppUtils.showToast(activity, "明天再领");
                    });
                } else if (toInt(data.get("interval")) > 0) {
                    // For example, interval 90 passes 90 000 ms to formatTime.
                    setHtmlText(R.id.bubble_txt, "看资讯 " + AppUtils.formatTime(toInt(data.get("interval")) * 1000));
                    findView(R.id.qipao).setOnClickListener(v -> {
                        showTimeDialog(AppUtils.formatTime(toInt(data.get("interval")) * 1000));
                    });
                } else {
                    findView(R.id.qipao).setOnClickListener(v -> {
                        showLottieReward();
                    });
                    setHtmlText(R.id.bubble_txt, "点击开启福袋");
                }
            }
        }, "GET").request("https://app.example/api/v2/reward/pocket", null);
        //红包气泡
        new HttpRequest(activity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                final RelativeLayout floatQiPaoHongBao = (RelativeLayout) findView(R.id.hongbao_float_view);
                // The bubble shows only when status is 1 and interval is 0. Any other reply hides
                // it, stops its animation and removes its click action.
                if (toInt(data.get("status")) == 1 && toInt(data.get("interval")) == 0) {
                    // Starting only when the key is missing keeps each refresh from restarting a
                    // float that is already running.
                    if (!animationSets.containsKey("qipao_hongbao_float")) {
                        startFloatAnimation(floatQiPaoHongBao, "qipao_hongbao_float", 400);
                    }
                    floatQiPaoHongBao.setOnClickListener(v -> {
                        showFloatRedPacket(1);
                    });
                    floatQiPaoHongBao.setVisibility(View.VISIBLE);
                } else {
                    if (animationSets.containsKey("qipao_hongbao_float")) {
                        floatQiPaoHongBao.setAnimation(null);
                        animationSets.remove("qipao_hongbao_float");
                    }
                    floatQiPaoHongBao.setOnClickListener(v -> {
                    });
                    floatQiPaoHongBao.setVisibility(View.INVISIBLE);
                }
            }
        }, "GET").request("https://app.example/api/v2/reward/bubble", null);
        //第二个红包气泡
        new HttpRequest(activity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // Same rules for the second bubble, with its own animation key and a 350 ms swing.
                final RelativeLayout floatQiPaoHongBaoTwo = (RelativeLayout) findView(R.id.hongbao_float_view2);
                if (toInt(data.get("status")) == 1 && toInt(data.get("interval")) == 0) {
                    if (!animationSets.containsKey("qipao_hongbao_float_two")) {
                        startFloatAnimation(floatQiPaoHongBaoTwo, "qipao_hongbao_float_two", 350);
                    }
                    floatQiPaoHongBaoTwo.setOnClickListener(v -> {
                        showFloatRedPacket(2);
                    });
                    floatQiPaoHongBaoTwo.setVisibility(View.VISIBLE);
                } else {
                    if (animationSets.containsKey("qipao_hongbao_float_two")) {
                        floatQiPaoHongBaoTwo.setAnimation(null);
                        animationSets.remove("qipao_hongbao_float_two");
                    }
                    floatQiPaoHongBaoTwo.setOnClickListener(v -> {
                    });
                    floatQiPaoHongBaoTwo.setVisibility(View.INVISIBLE);
                }
            }
        }, "GET").request("https://app.example/api/v2/reward/bubble2", null);
    }

    /**
     * 气泡浮动动画
     *
     * @param layoutView
     * @param key
     * @param duration
     */
    private void startFloatAnimation(View layoutView, String key, int duration) {
        AnimationSet set = new AnimationSet(true);
        // Moves the view from 5 px above its place to 5 px below and back, with reverse repeat and
        // no end.
        TranslateAnimation translateAnimation = new TranslateAnimation(-0.0f, 0f, -5f, 5f);
        translateAnimation.setDuration(1000);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        set.addAnimation(translateAnimation);
        // AnimationSet.setDuration passes the duration down to its children, so the value given
        // here, 400 or 350 ms, replaces the 1000 ms set above.
        set.setDuration(duration);
        layoutView.startAnimation(set);
        // Stored under the key so refreshBubbles and onUserInfoUpdated can tell it is running and
        // onDestroy can cancel it.
        this.animationSets.put(key, set);
    }

    private void checkSignState() {
        // Set before the request so no other dialog opens while it is in flight. It stays set if
        // the sign dialog opens and is cleared on every other outcome.
        AppConfig.dialogShowing = true;
        new HttpRequest(activity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // state 1 means a sign reward can be taken; "list" holds the notes for the rolling
                // text.
                if (toInt(data.get("state")) == 1) {
                    showSignDialog((List<ArrayMap<String, Object>>) data.get("list"));
                } else {
                    AppConfig.dialogShowing = false;
                    refreshRedEnvelope();
                }
            }

            @Override
            public void onError() {
                AppConfig.dialogShowing = false;
            }

            @Override
            public void onFailure(ArrayMap<String, Object> data, Context context) {
                super.onFailure(data, context);
                AppConfig.dialogShowing = false;
            }
        }, "GET").request("https://app.example/api/v2/reward/sign/state", null);
    }

    /**
     * 获取sdk广告列表
     *
     * @param page
     */
    private void loadCpuAd(int page) {
        // Precondition: initNewsList has created builder and cpuManager, and channelList has been
        // loaded, as loadChannels ensures.
        builder.setDownloadAppConfirmPolicy(1);
        //设置用户自定义userId
        LocalStore prefsHelper = LocalStore.getInstance(activity);
        String customUserId = prefsHelper.get("outerId");
        if (TextUtils.isEmpty(customUserId)) {
            // One id per install. A UUID with its dashes removed is 32 hex characters; the first
            // 16 are kept and stored, so later calls and loadCpuAdView reuse them.
            customUserId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            prefsHelper.put("outerId", customUserId);
        }
        builder.setCustomUserId(customUserId);
        //落地页夜间模式
        builder.setLpDarkMode(false);
        //设置副渠道号
        builder.setSubChannelId("YOUR_SUB_CHANNEL_ID");
        //设置请求参数
        cpuManager.setPageSize(15);
        // The built request is set before loadAd, so the page uses the options above: 15 items per
        // page and a 5000 ms timeout.
        cpuManager.setRequestParameter(builder.build());
        //设置超时时间
        cpuManager.setRequestTimeoutMillis(5000);
        // Loads the given page for the selected channel's id.
        cpuManager.loadAd(page, toInt(channelList.get(selectedChannel).get("channel")), true);
    }

    /**
     * 下载视频倒计时
     */
    private void refreshVideoDownState() {
        // Nothing is fetched while logged out.
        if (!AppConfig.isLoggedIn) {
            return;
        }
        //获取下载视频
        new HttpRequest(activity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // st picks the state. 0 means ready, and a tap opens the task tab with this id. 1
                // means waiting, counted down from "time". 2 means done for today. Any other value
                // hides the box.
                final int id = toInt(data.get("id"));
                final int st = toInt(data.get("st"));
                final RelativeLayout videoDown = (RelativeLayout) findView(R.id.radio_rv);
                setHtmlText(R.id.video_down_title, data.get("text"));
                // The previous wait is cancelled so only one countdown writes the title.
                if (videoDownTimer != null) {
                    videoDownTimer.cancel();
                    videoDownTimer = null;
                }
                ImageView img = (ImageView) findView(R.id.down_video_img);
                RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                //点击跳转
                if (st == 0) {
                    Glide.with(activity).asGif().apply(options).load(R.drawable.start_video_box_down).into(img);
                    videoDown.setOnClickListener(v -> MainActivity.openTaskTab(id));
                    videoDown.setVisibility(View.VISIBLE);
                } else if (st == 1) {
                    Glide.with(activity).asGif().apply(options).load(R.drawable.start_video_box_down).into(img);
                    int time = toInt(data.get("time"));
                    videoDown.setOnClickListener(v -> AppUtils.showToast(activity, "倒计时结束再领"));
                    videoDown.setVisibility(View.VISIBLE);
                    // Shows the remaining time in the title; when the wait ends, the state is
                    // fetched again.
                    videoDownTimer = new CountDownTimer(1000L * time, 1000L) {
                        @Override
                        public void onTick(long l) {
                            setHtmlText(R.id.video_down_title, AppUtils.formatTime((int) (l + 1000)));
                        }

                        @Override
                        public void onFinish() {
                            refreshVideoDownState();
                        }
                    };
                    videoDownTimer.start();
                } else if (st == 2) {
                    Glide.with(activity).asGif().apply(options).load(R.drawable.start_video_box_down_none).into(img);
                    videoDown.setOnClickListener(v -> AppUtils.showToast(activity, "明天再领"));
                    videoDown.setVisibility(View.VISIBLE);
                } else {
                    videoDown.setOnClickListener(v -> {
                    });
                    videoDown.setVisibility(View.INVISIBLE);
                }
            }
        }, "GET").request("https://app.example/api/v3/videodown/state", null);
    }

    /**
     * 1-based page number. A channel switch sets it back to 1, and onAdLoaded replaces the list
     * rather than appending while it is 1.
     */
    private int pageIndex = 1;
    /**
     * Backing list of cpuAdapter; onAdLoaded fills it and onDisLikeAdClick removes from it.
     */
    private List<IBasicCPUData> cpuDataList = new ArrayList<>();

    /**
     * 初始化资讯
     */
    @SuppressLint("ResourceAsColor")
    private void initNewsList() {
        //创建sdk生成器
        builder = new CPUAdRequest.Builder();
        // Both pull-to-refresh and load-more ask for the next page number. For a refresh,
        // onAdLoaded sees isRefreshing and replaces the list instead of appending.
        refreshView = (RefreshAndLoadMoreView) findView(R.id.refresh_listview);
        refreshView.setLoadAndRefreshListener(new RefreshAndLoadMoreView.LoadAndRefreshListener() {
            @Override
            public void onLoadMore() {
                loadCpuAd(++pageIndex);
            }

            @Override
            public void onRefresh() {
                loadCpuAd(++pageIndex);
            }
        });
        // The list comes from the refresh view. Its look is set here once: no fading edge,
        // scrollbar, selector highlight or overscroll glow, and 1 px dividers.
        listView = refreshView.getListView();
        listView.setCacheColorHint(Color.WHITE);
        listView.setFadingEdgeLength(0);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        // This second cache color hint, 0, overrides the white one set just above.
        listView.setCacheColorHint(0);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listitem_root_background)));
        listView.setDividerHeight(1);
        listView.setAdapter(cpuAdapter);
        //创建NativeCPUManager
        cpuManager = new NativeCPUManager(activity, "YOUR_APP_ID", cpuAdListener);
    }

    /**
     * 加载资讯
     */
    private void loadChannels() {

        // initNewsList must run first, because the channel reply calls loadCpuAd, which needs
        // builder and cpuManager.
        if (AppConfig.newsCustomRender) {
            //初始化列表视图
            initNewsList();
        }
        //资讯频道
        new HttpRequest(activity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // Content for the selected channel loads before the tab views are built.
                channelList = (List<ArrayMap<String, Object>>) data.get("list");
                if (AppConfig.newsCustomRender) {//加载列表资讯
                    loadCpuAd(pageIndex);
                } else {//加载CpuAdView资讯
                    // Each call replaces the CpuAdView in the cpu_ad_view container.
                    loadCpuAdView(toInt(channelList.get(selectedChannel).get("channel")));
                }
                // Both the top tab strip and the grid are emptied first, so a repeated reply does
                // not double the tabs.
                final LinearLayout label = (LinearLayout) findView(R.id.top_channel_layout);
                label.removeAllViews();
                final LinearLayout channel = (LinearLayout) findView(R.id.bottm_channel_layout);
                channel.removeAllViews();
                // Four grid cells per row. For example, a 1080 px wide screen at density 3 gives
                // (1080 − 180) / 4 = 225 px per cell.
                int width = ((activity.getWindowManager().getDefaultDisplay().getWidth()) - AppUtils.dp2px(activity, 60)) / 4;
                //把频道数据添加到控件
                int rowCount = 0;
                for (int i = 0; i < channelList.size(); i++) {
                    View labelView = View.inflate(activity, R.layout.listitem_newschannel, null);
                    TextView textView = (TextView) labelView.findViewById(R.id.name);
                    textView.setText(toText(channelList.get(i).get("title")));
                    // The selected tab is drawn at 20 sp, dark, with its underline. Others are 16
                    // sp, grey, with the underline hidden.
                    textView.setTextSize(i == selectedChannel ? 20 : 16);
                    textView.setTextColor(Color.parseColor(i == selectedChannel ? "#323232" : "#848484"));
                    labelView.findViewById(R.id.div).setVisibility(i == selectedChannel ? View.VISIBLE : View.INVISIBLE);
                    // The index tag lets later clicks find this tab, and its grid cell, with
                    // findViewWithTag.
                    labelView.setTag(i);
                    //设置事件
                    labelView.setOnClickListener(v -> {
                        //重置上次
                        label.findViewWithTag(selectedChannel).findViewById(R.id.div).setVisibility(View.INVISIBLE);
                        ((TextView) label.findViewWithTag(selectedChannel).findViewById(R.id.name)).setTextSize(16);
                        ((TextView) label.findViewWithTag(selectedChannel).findViewById(R.id.name)).setTextColor(Color.parseColor("#848484"));

                        // The old selection is styled off in both the tab strip and the grid
                        // before selectedChannel changes, because the lookup uses its current
                        // value.
                        channel.findViewWithTag(selectedChannel).setBackgroundResource(R.drawable.nub_unclick_ico);
                        ((TextView) channel.findViewWithTag(selectedChannel)).setTextColor(Color.parseColor("#313538"));

                        selectedChannel = toInt(v.getTag());
                        v.findViewById(R.id.div).setVisibility(View.VISIBLE);
                        ((TextView) v.findViewById(R.id.name)).setTextSize(20);
                        ((TextView) v.findViewById(R.id.name)).setTextColor(Color.parseColor("#323232"));

                        channel.findViewWithTag(selectedChannel).setBackgroundResource(R.drawable.nub_click_ico);
                        ((TextView) channel.findViewWithTag(selectedChannel)).setTextColor(Color.parseColor("#ffffff"));
                        // Switching channel restarts at page 1, so onAdLoaded replaces the list.
                        pageIndex = 1;
                        if (AppConfig.newsCustomRender) {//加载列表资讯
                            loadCpuAd(pageIndex);
                        } else {//加载CpuAdView资讯
                            loadCpuAdView(toInt(channelList.get(selectedChannel).get("channel")));
                        }
                    });
                    label.addView(labelView);
                    LinearLayout channelRow;
                    // A new grid row starts at every fourth channel (indexes 0, 4, 8…). rowCount
                    // counts rows created, so other cells go into row "layout" + (rowCount − 1).
                    if (i % 4 == 0) {
                        // The row's string tag, "layout" + n, lets the following cells find it.
                        channelRow = new LinearLayout(activity);
                        channelRow.setOrientation(LinearLayout.HORIZONTAL);
                        channelRow.setTag("layout" + rowCount);
                        channel.addView(channelRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        rowCount++;
                    } else {
                        channelRow = (LinearLayout) channel.findViewWithTag("layout" + (rowCount - 1));
                    }
                    TextView channelView = new TextView(activity);
                    channelView.setText(toText(channelList.get(i).get("title")));
                    channelView.setTextSize(14);
                    channelView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    channelView.setTextColor(Color.parseColor(i == selectedChannel ? "#ffffff" : "#313538"));
                    channelView.setBackgroundResource(i == selectedChannel ? R.drawable.nub_click_ico : R.drawable.nub_unclick_ico);
                    channelView.setGravity(Gravity.CENTER);
                    // Same index tag as the tab, which the click below uses to find the matching
                    // tab.
                    channelView.setTag(i);
                    //设置事件
                    channelView.setOnClickListener(v -> {
                        //触发对应点击
                        View nubView = label.findViewWithTag(v.getTag());
                        // If the tab lies past the right edge, the strip scrolls right by the
                        // overflow plus one tab width. Example: width 1000, scrollX 0, tab right
                        // 1200, tab width 150 gives 1200 − 1000 + 150 = 350 px.
                        HorizontalScrollView tabScrollView = (HorizontalScrollView) findView(R.id.tabScroll);
                        // 让HorizontalScrollView滚动到对应nub的位置
                        if (tabScrollView.getWidth() + tabScrollView.getScrollX() < nubView.getRight()) {
                            tabScrollView.smoothScrollBy(nubView.getRight() - (tabScrollView.getWidth() + tabScrollView.getScrollX()) + nubView.getWidth(), 0);
                        }
                        // If the tab lies before the left edge, the strip scrolls left by the gap
                        // plus one tab width. Example: scrollX 500, tab left 300, width 150 gives
                        // 300 − 500 − 150 = −350 px.
                        if (tabScrollView.getScrollX() > nubView.getLeft()) {
                            tabScrollView.smoothScrollBy(nubView.getLeft() - tabScrollView.getScrollX() - nubView.getWidth(), 0);
                        }
                        // Selecting through the tab's own click keeps one code path for styling
                        // and loading; the grid is then hidden.
                        label.findViewWithTag(v.getTag()).performClick();
                        findView(R.id.nub_list_layout).setVisibility(View.GONE);
                    });
                    // Each cell is the computed width by 43dp, with 6dp margins on every side.
                    LinearLayout.LayoutParams channelParams = new LinearLayout.LayoutParams(width, AppUtils.dp2px(activity, 43));
                    channelParams.leftMargin = AppUtils.dp2px(activity, 6);
                    channelParams.rightMargin = AppUtils.dp2px(activity, 6);
                    channelParams.topMargin = AppUtils.dp2px(activity, 6);
                    channelParams.bottomMargin = AppUtils.dp2px(activity, 6);
                    channelRow.addView(channelView, channelParams);
                }
            }
        }, "GET").request("https://app.example/api/v2/news/channels/android?catid=2", null);
    }

    /**
     * Adapter over cpuDataList. The type from getItemViewType picks a holder class, and recycled
     * views keep their holder in the tag.
     */
    private final BaseAdapter cpuAdapter = new BaseAdapter() {
        LayoutInflater mInflater = null;

        @Override
        public IBasicCPUData getItem(int position) {
            return cpuDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return cpuDataList.size();
        }

        @Override
        public int getViewTypeCount() {
            // Must match the three types, 0 to 2, that getItemViewType returns, since the list
            // recycles views only within one type.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {

            // Example: a non-video item with two small images and one large image has no list of
            // three or more, so it falls to type 2.
            IBasicCPUData res = getItem(position);
            // 1.视频类型
            String type = res.getType();
            List<String> picUrls = res.getImageUrls();
            List<String> smallPicUrls = res.getSmallImageUrls();
            // Type 1 for videos, and for ads that carry a video URL.
            if (type.equals("video") || (type.equals("ad") && !TextUtils.isEmpty(res.getVUrl()))) {
                return 1;
            }

            // 2.多图类型
            if ((smallPicUrls != null && smallPicUrls.size() >= 3) || (picUrls != null && picUrls.size() >= 3)) {
                // Type 0 when either image list holds three or more entries.
                return 0;
            }

            // 3.单图类型
            if ((smallPicUrls != null && smallPicUrls.size() == 1) || (picUrls != null && picUrls.size() == 1)) {
                return 2;
            }

            // 4.纯文本类型: drawn with the one-picture layout, its picture left empty
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            //保护检测
            if ((activity == null || activity.isFinishing())) {
                // While the host is gone, the recycled view, possibly null, is returned unchanged.
                return convertView;
            }
            // The inflater is fetched once and then kept.
            if (mInflater == null) {
                mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            int viewType = getItemViewType(position);
            IBasicCPUData res = getItem(position);
            // 1、初始化View
            AbstractViewHolder viewHolder = null;
            // A new view is inflated for the type and its holder stored as the tag. A recycled
            // view of that type gives its holder back from the tag.
            if (convertView == null) {
                switch (viewType) {
                    case 0:
                        convertView = mInflater.inflate(R.layout.list_item_news_template_threepics, parent, false);
                        viewHolder = new ThreePicsViewHolder(convertView);
                        convertView.setTag(viewHolder);
                        break;
                    case 1:
                        convertView = mInflater.inflate(R.layout.list_item_news_template_video, parent, false);
                        viewHolder = new VideoViewHolder(convertView);
                        convertView.setTag(viewHolder);
                        break;
                    case 2:
                        convertView = mInflater.inflate(R.layout.list_item_news_template_onepic, parent, false);
                        viewHolder = new OnePicViewHolder(convertView);
                        convertView.setTag(viewHolder);
                        break;
                    default:
                        throw new IllegalStateException("数据与布局不匹配");
                }
            } else {
                switch (viewType) {
                    case 0:
                        viewHolder = (ThreePicsViewHolder) convertView.getTag();
                        break;
                    case 1:
                        viewHolder = (VideoViewHolder) convertView.getTag();
                        break;
                    case 2:
                        viewHolder = (OnePicViewHolder) convertView.getTag();
                        break;
                    default:
                        throw new IllegalStateException("数据与布局不匹配");
                }
            }
            //刷新页面
            viewHolder.bindData(res, position);
            // Every row, new or recycled, gets fresh data, style and retry listener.
            viewHolder.setStyle(-1, AppConfig.listItemStyle);
            viewHolder.setOnRetryListener(new AbstractViewHolder.OnRetryListener() {
                @Override
                public void onRetry() {
                    // Retry restarts the watcher only when no landing page is held;
                    // startActivityWatcher itself returns if a timer already exists.
                    if (lpActivity == null) {
                        startActivityWatcher();
                    }

                }

            });
            return convertView;
        }
    };
    //资讯监听
    private final NativeCPUManager.CPUAdListener cpuAdListener = new NativeCPUManager.CPUAdListener() {

        @Override
        public void onAdLoaded(List<IBasicCPUData> res) {
            // The first page or a pull-to-refresh clears the list. The jump to the top is posted
            // so it runs after the list has redrawn.
            if (pageIndex == 1 || refreshView.isRefreshing()) {//第一页或者刷新
                cpuDataList.clear();
                cpuAdapter.notifyDataSetChanged();
                listView.post(() -> listView.setSelection(0));
            }
            // An empty or null page adds nothing but still ends the loading state below.
            if (res != null && res.size() > 0) {
                // With AppConfig.articlesOnly, items of type "video" are dropped; ads and articles
                // are kept.
                if (AppConfig.articlesOnly) {//只展示文章
                    for (IBasicCPUData sdkAd : res) {
                        if (!sdkAd.getType().equals("video")) {
                            cpuDataList.add(sdkAd);
                        }
                    }
                } else {//文章和视频混合展示
                    cpuDataList.addAll(res);
                }
                cpuAdapter.notifyDataSetChanged();
            }
            //隐藏
            AppUtils.hideLoading();
            // Ends the spinner and shows the list whether or not items arrived.
            refreshView.finishLoading();
            refreshView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdError(String message, int code) {
            // A failed page only ends the loading state; the list keeps what it had.
            AppUtils.hideLoading();
            refreshView.finishLoading();
        }

        @Override
        public void onLpCustomEventCallBack(HashMap<String, Object> eventData, NativeCPUManager.DataPostBackListener cb) {
            // act "jump" means an item was opened and "scroll" means a scroll inside it.
            if (toText(eventData.get("act")).equals("jump")) {//打开新闻
                // With no landing page held yet, the watcher is started. When it finds the page it
                // calls loadNewsCoin(true), which starts the ring itself.
                if (lpActivity == null) {
                    startActivityWatcher();
                } else {
                    if (AppConfig.isLoggedIn) {
                        newsClickCount++;//新闻点击次数
                    }
                    // Once a visit has reached the claim limit, opening another item resets
                    // readCount and hides the right and next buttons, so reading can go on.
                    if (singleNum > 0 && readCount >= singleNum) {
                        readCount = 0;//次数达到阈值
                        lpActivity.findViewById(R.id.weblook_right_btn).setVisibility(View.GONE);
                        lpActivity.findViewById(R.id.weblook_next_btn).setVisibility(View.GONE);
                    }
                    startReadProgress();
                }
            } else if (toText(eventData.get("act")).equals("scroll")) {
                startReadProgress();
            }
        }

        @Override
        public void onDisLikeAdClick(int position, String reason) {
            // Removes the item at the reported position and redraws.
            cpuDataList.remove(position);
            cpuAdapter.notifyDataSetChanged();
        }

        @Override
        public void onVideoDownloadFailed() {
        }

        @Override
        public void onVideoDownloadSuccess() {
        }

        @Override
        public void onExitLp() {
            // Resets all per-visit reading state to its start values. The ring is stopped before
            // the page reference is dropped, and activityFound is cleared so the watcher can adopt
            // the next page.
            timeLimitSeconds = 0;
            ticket = "";
            newsRewardPending = true;
            rewardInProgress = false;
            redEnvStatus = -1;
            newsType = 1;
            readCount = 0;
            singleNum = 0;
            todayCoin = "0";
            todayTotal = "0";
            activityFound = false;
            if (lpActivity != null) {
                CircularProgressView view = (CircularProgressView) lpActivity.findViewById(R.id.circullar_progress_view);
                view.stop();
            }
            lpActivity = null;
            //上报新闻点击
            if (AppConfig.isLoggedIn && newsClickCount > 0) {
                // Sends the number of opens as the v query value, so 3 opens sends v=3; the
                // counter is zeroed only on success.
                new HttpRequest(activity, new RequestCallback() {
                    @Override
                    public void onSuccess(ArrayMap<String, Object> data) {
                        newsClickCount = 0;
                    }
                }, "GET").request("https://app.example/api/v2/news/count?v=" + newsClickCount, null);
            }
        }

    };

    //1、查找已经打开的资讯activity
    private Activity lpActivity;

    /**
     * 添加悬浮资讯界面
     *
     * @param activity
     */
    public void addNewsFloatView(Activity activity) {
        // Precondition: initFloatingView has created floatingView. If it has not, the exception is
        // caught and logged and nothing is added.
        try {
            if (activity.isFinishing()) {
                return;
            }
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The tip is added into the floating container that the manager gives for this
            // activity.
            newsTipView = inflater.inflate(R.layout.float_news_tip, null, false);
            floatingView.getContainer(activity).addView(newsTipView);
            LinearLayout linearLayout = (LinearLayout) newsTipView.findViewById(R.id.weblook_new_task_layout);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
            // Centres the 115dp tip block vertically. A 2340 px screen at density 3 gives (2340 −
            // 345) / 2 = 997 px.
            params.topMargin = (ScreenSizeHelper.getScreenHeight(activity) - AppUtils.dp2px(activity, 115)) / 2;
            linearLayout.setLayoutParams(params);
            // Each tap on the tip tries to start the ring.
            newsTipView.findViewById(R.id.weblook_progress_txt).setOnClickListener(v -> {
                startReadProgress();
            });
            newsTipView.findViewById(R.id.weblook_new_task_layout).setOnClickListener(v -> {
                startReadProgress();
            });
            newsTipView.findViewById(R.id.weblook_new_task_txt).setOnClickListener(v -> {
                startReadProgress();
            });
            // Closing the tip stores weblook_is_first, so later loadNewsCoin calls skip the tip
            // and show the floating view.
            newsTipView.findViewById(R.id.weblook_close_btn).setOnClickListener(v -> {
                startReadProgress();
                newsTipView.findViewById(R.id.weblook_new_task_layout).setVisibility(View.GONE);
                newsTipView.findViewById(R.id.weblook_progress_txt).setVisibility(View.GONE);
                LocalStore.getInstance(activity).put("weblook_is_first", "1");
                floatingView.setShowing(true);
            });
            floatingView.attach();
            floatingView.setListener(new FloatingViewListener() {
                @Override
                public void onClick(FloatingMagnetView magnetView) {
                    // Tap on the floating view: logged out opens login; newsType other than 1
                    // opens the guide dialog; 1 opens the reading-reward dialog.
                    if (!AppConfig.isLoggedIn) {
                        startActivity(WxLoginActivity.class);
                    } else {
                        if (newsType != 1) {
                            showGuideDialog();
                        } else {
                            showReadRewardDialog();
                        }
                    }
                }

                @Override
                public void onMoved(int x, int y) {
                    // The dragged y position is saved so initFloatingView places the view there
                    // next time.
                    LocalStore.getInstance(activity).put("news_fview_top", toText(y));
                }
            });
            floatingMagnet = floatingView.getMagnetView();
            // The right and next buttons get empty click handlers, so taps on them do nothing.
            floatingMagnet.findViewById(R.id.weblook_right_btn).setOnClickListener(v -> {
            });
            floatingMagnet.findViewById(R.id.weblook_next_btn).setOnClickListener(v -> {
            });
            floatingMagnet.findViewById(R.id.weblook_point_txt).setOnClickListener(view -> {
                if (!AppConfig.isLoggedIn) {
                    startActivity(WxLoginActivity.class);
                }
            });
            // Logged-out users see a login prompt in place of the points text.
            if (!AppConfig.isLoggedIn) {
                ((TextView) floatingMagnet.findViewById(R.id.weblook_point_txt)).setText("登录领金币");
                floatingMagnet.findViewById(R.id.weblook_point_txt).setVisibility(View.VISIBLE);
                floatingMagnet.findViewById(R.id.weblook_point_txt).setBackgroundColor(Color.TRANSPARENT);
                floatingMagnet.findViewById(R.id.weblook_point_txt).setBackgroundResource(R.drawable.tomorrow_btn);
            }
            Glide.with(activity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.progresscovernews).into((ImageView) floatingMagnet.findViewById(R.id.weblook_math_coin_id));
            Glide.with(activity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.right_covernews).into((ImageView) floatingMagnet.findViewById(R.id.weblook_right_btn));
            Glide.with(activity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.zimu_btn_img).into((ImageView) floatingMagnet.findViewById(R.id.weblook_point_tip));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取浮窗view
     *
     * @return
     */
    public FloatingViewManager getFloatingView() {
        return floatingView;
    }

    /**
     * Polls on a Timer thread every 500 ms, starting after 500 ms, and keeps polling until
     * onDestroy cancels it.
     */
    private void startActivityWatcher() {
        if (activityWatchTimer != null) {
            return;
        }
        activityWatchTimer = new Timer();
        activityWatchTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // CustomApplication.getActivity gives the current activity. A class name
                // containing AppActivity is taken as the landing page, and only once per visit
                // because activityFound is checked.
                Activity activity = CustomApplication.getActivity();
                if (activity.getLocalClassName().contains("AppActivity") && !activityFound) {
                    // Both fields are set on the Timer thread before the UI work is posted, so the
                    // next poll already sees the page as found.
                    activityFound = true;
                    lpActivity = activity;
                    //第一次打开资讯落地页
                    activity.runOnUiThread(() -> {
                        //展示浮动导航
                        addNewsFloatView(activity);
                        // Runs on the landing page's UI thread, since the Timer thread cannot
                        // touch views. loadNewsCoin(true) starts the ring once the coin state
                        // arrives.
                        loadNewsCoin(true);
                    });
                }
            }
        }, 500, 500);
    }

    /**
     * 检查注册奖励
     */
    public void checkRegReward() {
        // Entry point of the popup chain; returns if a dialog is already up.
        if (AppConfig.dialogShowing) {
            return;
        }
        // The flag is set before the request and stays set along the chain; here only error and
        // failure clear it.
        AppConfig.dialogShowing = true;
        new HttpRequest(activity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                if (toInt(data.get("has_reg_reward")) == 1) {
                    // A user who left the registration dialog to log in gets the reward at once.
                    if (pendingWxLogin && AppConfig.isLoggedIn) {
                        requestRegReward();
                    } else {
                        showLoginRewardDialog();
                    }
                } else {
                    // With no registration reward, the chain moves on to the sign check.
                    checkSignState();
                }
            }

            @Override
            public void onError() {
                AppConfig.dialogShowing = false;
            }

            @Override
            public void onFailure(ArrayMap<String, Object> data, Context context) {
                super.onFailure(data, context);
                AppConfig.dialogShowing = false;
            }
        }, "GET").request("https://app.example/api/v2/reward/reg", null);
    }

    /**
     * 红包雨领取红包请求
     */
    final void requestRainReward(AlertDialog dialog) {
        new HttpRequest(activity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // All four values come from the claim reply; red_e_time starts the countdown in
                // the reward dialog.
                showCoinRewardDialog(toInt(data.get("coin")), toInt(data.get("coin_original")), toInt(data.get("coupon")), toInt(data.get("red_e_time")));
                // The packet dialog closes only after a successful claim.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }).request("https://app.example/api/v2/reward/rain", null);
    }

    /**
     * 领取资讯红包
     */
    final void requestRedEnvelope(AlertDialog dialog) {
        // Runs against the landing page, so it does nothing once that page is gone.
        if (lpActivity == null || lpActivity.isFinishing()) {
            return;
        }
        //点击领取按钮
        new HttpRequest(lpActivity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The reply carries the updated news state, which redraws the floating view before
                // the reward dialog opens.
                applyNewsState(data);
                RewardDialog.getInstance().show(lpActivity, 0, toInt(data.get("reward")), 0.0F, toInt(data.get("coupon")), "", "", new RewardDialog.RewardDialogListener() {
                    @Override
                    public void onDismiss() {
                        // Closing the reward dialog runs onResume, which refreshes the whole home
                        // screen.
                        onResume();
                    }
                });
                //第一次领取
                LocalStore.getInstance(lpActivity).put("point_tip_first", "1");
            }

        }, "GET").request("https://app.example/api/v2/news/redenv", null);
    }

    /**
     * 注册奖励红包请求
     */
    private void requestRegReward() {
        new HttpRequest(activity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // The amount and message come from the claim reply, and checkUpdate runs after the
                // dialog opens.
                showWithdrawDialog(toText(data.get("coin")), toText(data.get("message")));
                checkUpdate();
            }

            @Override
            public void onError() {
                // On success dialogShowing stays set until the withdraw dialog hands on; error and
                // failure clear it here.
                AppConfig.dialogShowing = false;
            }

            @Override
            public void onFailure(ArrayMap<String, Object> data, Context context) {
                super.onFailure(data, context);
                AppConfig.dialogShowing = false;
            }
        }).request("https://app.example/api/v2/reward/reg", null);
    }

    /**
     * 注册奖励提现弹窗
     *
     * @param coin
     * @param message
     */
    private void showWithdrawDialog(String coin, String message) {
        try {
            if (activity.isFinishing()) {
                return;
            }
            final AlertDialog dialog = new AlertDialog.Builder(activity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_withdraw);
            dialog.setCancelable(false);
            setWindowHtmlText(window, R.id.point, coin);
            setWindowHtmlText(window, R.id.desc, message);
            window.findViewById(R.id.desc).setVisibility(View.VISIBLE);
            setWindowHtmlText(window, R.id.point_unit, "元");
            // Go clears the flag and opens the withdraw screen. Close keeps the flag set and goes
            // on to the sign check.
            window.findViewById(R.id.go).setOnClickListener(view -> {
                dialog.dismiss();
                AppConfig.dialogShowing = false;
                startActivity(TiXianActivity.class);
            });
            window.findViewById(R.id.close_btn).setOnClickListener(view -> {
                dialog.dismiss();
                checkSignState();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 气泡请求
     */
    final void requestBubbleReward(AlertDialog dialog, int type) {
        // Claims bubble 1 from the first bubble endpoint and any other number from the second.
        // Success closes the packet dialog and shows the reward.
        new HttpRequest(activity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                RewardDialog.getInstance().show(activity, 0, toInt(data.get("coin")), 0.0F, toInt(data.get("coupon")), "", "", new RewardDialog.RewardDialogListener() {
                    @Override
                    public void onDismiss() {
                        // Closing the reward runs onResume, which fetches the bubble states again.
                        onResume();
                    }
                });
            }
        }).request("https://app.example/api/v2/reward/" + (type == 1 ? "bubble" : "bubble2"), null);
    }

    /**
     * 计步红包请求
     */
    final void requestStepReward(int no) {
        // Claims the step packet numbered no, sent as no=n in the request body.
        new HttpRequest(activity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // The step cells are reloaded before the reward dialog shows, so the claimed cell
                // changes state behind it.
                refreshStepList();
                RewardDialog.getInstance().show(activity, 0, toInt(data.get("coin")), 0.0F, toInt(data.get("coupon")), "", "走路红包", new RewardDialog.RewardDialogListener() {
                    @Override
                    public void onDismiss() {
                        onResume();
                    }
                });
            }

            @Override
            public void onError() {
                // Error and failure clear the flag set by showStepRedPacket; on success, closing
                // the RewardDialog runs onResume.
                AppConfig.dialogShowing = false;
            }

            @Override
            public void onFailure(ArrayMap<String, Object> data, Context context) {
                super.onFailure(data, context);
                AppConfig.dialogShowing = false;
            }
        }).request("https://app.example/api/v2/steps/redenv", "no=" + no);
    }

    /**
     * 上传步数
     */
    private void uploadSteps() {
        int footstep = 0;
        // A failing counter read is logged and leaves the count at 0, which skips the upload.
        try {
            if (AppConfig.stepCounter != null) {
                footstep = AppConfig.stepCounter.getSteps();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (footstep > 0) {
            // Seconds since the epoch, as a string.
            final String timestamp = System.currentTimeMillis() / 1000 + "";
            // The sign is the hash of the salt, the time and the step count joined together: time
            // 123 and 4567 steps hash the salt followed by "1234567". The step counter status is
            // sent as well.
            new HttpRequest(activity, new RequestCallback() {
                @Override
                public void onSuccess(ArrayMap<String, Object> data) {
                    refreshStepList();
                }
            }, "GET").request("https://app.example/api/v2/steps/sensor" + "?sign=" + AppUtils.hash("YOUR_SIGN_SALT" + timestamp + footstep) + "&time=" + timestamp + "&footsteps=" + footstep + "&step_counter=" + DeviceUtils.getStepCounterStatus(activity), null);
        }
    }

    /**
     * 展示领取
     *
     * @param res
     */
    private void showStepList(ArrayMap<String, Object> res) {
        if (AppConfig.isLoggedIn) {
            // Total and progress are shown only when logged in; the bar's maximum is 6000 steps.
            setHtmlText(R.id.step_total_txt, res.containsKey("footstep") ? res.get("footstep") : 0);
            setStepProgress(6000, res.containsKey("footstep") ? toInt(res.get("footstep")) : 0);
        }
        // "item" is cast to a list; each entry supplies num, state and adv.
        ArrayList<ArrayMap<String, Object>> footstepList = (ArrayList<ArrayMap<String, Object>>) res.get("item");
        LinearLayout hongbaoParent = (LinearLayout) findView(R.id.step_footstep_layout);
        hongbaoParent.removeAllViews();
        // Six cells per row. For example, 1080 px at density 3 gives (1080 − 156) / 6 = 154 px.
        int width = ((activity.getWindowManager().getDefaultDisplay().getWidth()) - AppUtils.dp2px(activity, 52)) / 6;
        //把计步数据添加到控件
        for (int i = 0; i < footstepList.size(); i++) {
            // Each cell is built in its own try, so a bad entry is logged and skipped while the
            // rest still show.
            try {
                View hongbaoView = View.inflate(activity, R.layout.listitem_newstask, null);
                setViewHtmlText(hongbaoView, R.id.footstep_num_txt, footstepList.get(i).get("num") + "步");
                ((ImageView) hongbaoView.findViewById(R.id.step_img)).setImageResource(getResources().getIdentifier("main_hongbao_img" + footstepList.get(i).get("state"), "drawable", getContext().getPackageName()));
                // The tag joins 1-based position, state, adv and num with underscores. The second
                // entry with state 1, adv 1 and num 2000 gives "2_1_1_2000". The image name also
                // comes from state, for example main_hongbao_img1.
                hongbaoView.setTag((i + 1) + "_" + footstepList.get(i).get("state") + "_" + footstepList.get(i).get("adv") + "_" + footstepList.get(i).get("num"));
                //设置事件
                hongbaoView.setOnClickListener(v -> {
                    if (AppConfig.isLoggedIn) {
                        String[] tags = toText(v.getTag()).split("_");
                        // state 2 means claimed. 0 means locked, and the toast gives the step
                        // target. Anything else opens the packet, with adv 1 meaning a video
                        // first.
                        if (toInt(tags[1]) == 2) {
                            AppUtils.showToast(activity, "该红包已领~");
                        } else if (toInt(tags[1]) == 0) {
                            AppUtils.showToast(activity, "走" + tags[3] + "步解锁该红包");
                        } else {
                            showStepRedPacket(toInt(tags[2]) == 1, toInt(tags[0]));
                        }
                    } else {
                        startActivity(WxLoginActivity.class);
                    }
                });
                hongbaoParent.addView(hongbaoView, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示步数进度
     *
     * @param totalStepNum   总步数
     * @param currentStepNum 当前步数
     */
    private void setStepProgress(int totalStepNum, int currentStepNum) {
        ProgressBar progressBar = (ProgressBar) findView(R.id.step_progress_bar);
        // ProgressBar clamps a progress above its maximum, so 8000 steps against 6000 shows a full
        // bar.
        progressBar.setMax(totalStepNum);
        progressBar.setProgress(currentStepNum);
    }

    /**
     * 使用CpuAdView加载资讯
     *
     * @param channelId
     */
    private void loadCpuAdView(int channelId) {
        // Same stored id as loadCpuAd; it is created here if loadCpuAd has not yet made it.
        LocalStore prefsHelper = LocalStore.getInstance(activity);
        String customUserId = prefsHelper.get("outerId");
        if (TextUtils.isEmpty(customUserId)) {
            customUserId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            prefsHelper.put("outerId", customUserId);
        }
        CPUWebAdRequestParam reqParam = new CPUWebAdRequestParam.Builder()
                .setLpFontSize(CpuLpFontSize.REGULAR)
                .setLpDarkMode(false)/*落地页夜间模式*/
                .setCustomUserId(customUserId)
                .build();
        // A new view is built for each channel; the old one is removed from the container before
        // this one is added.
        CpuAdView cpuAdView = new CpuAdView(activity, "YOUR_APP_ID", channelId, reqParam, new CpuAdView.CpuAdViewInternalStatusListener() {
            @Override
            public void loadDataError(String errorMsg) {
            }

            @Override
            public void onAdClick() {
            }

            @Override
            public void onAdImpression(String id) {
            }

            @Override
            public void onContentClick() {
            }

            @Override
            public void onContentImpression(String id) {
            }

            @Override
            public void onExitLp() {
                // Same per-visit reset and click report as cpuAdListener.onExitLp.
                timeLimitSeconds = 0;
                ticket = "";
                newsRewardPending = true;
                rewardInProgress = false;
                redEnvStatus = -1;
                newsType = 1;
                readCount = 0;
                singleNum = 0;
                todayCoin = "0";
                todayTotal = "0";
                activityFound = false;
                if (lpActivity != null) {
                    CircularProgressView view = (CircularProgressView) lpActivity.findViewById(R.id.circullar_progress_view);
                    view.stop();
                }
                lpActivity = null;
                //上报新闻点击
                if (AppConfig.isLoggedIn && newsClickCount > 0) {
                    new HttpRequest(activity, new RequestCallback() {
                        @Override
                        public void onSuccess(ArrayMap<String, Object> data) {
                            newsClickCount = 0;
                        }
                    }, "GET").request("https://app.example/api/v2/news/count?v=" + newsClickCount, null);
                }
            }

            @Override
            public void onLpContentStatus(Map<String, Object> param) {
                if (toText(param.get("act")).equals("jump")) {//打开新闻
                    // Unlike the list listener, a jump with no landing page held does not start
                    // the watcher; it is ignored.
                    if (lpActivity != null) {
                        if (AppConfig.isLoggedIn) {
                            newsClickCount++;//新闻点击次数
                        }
                        if (singleNum > 0 && readCount >= singleNum) {
                            readCount = 0;//次数达到阈值
                            lpActivity.findViewById(R.id.weblook_right_btn).setVisibility(View.GONE);
                            lpActivity.findViewById(R.id.weblook_next_btn).setVisibility(View.GONE);
                        }
                        startReadProgress();
                    }
                } else if (toText(param.get("act")).equals("scroll")) {
                    startReadProgress();
                }

            }
        });
        cpuAdView.requestData();
        // Centred in the RelativeLayout container at its own size.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        ((RelativeLayout) findView(R.id.cpu_ad_view)).removeAllViews();
        ((RelativeLayout) findView(R.id.cpu_ad_view)).addView(cpuAdView, params);
        findView(R.id.cpu_ad_view).setVisibility(View.VISIBLE);
        // The loading indicator is hidden as soon as the view is added, not when its data arrives.
        AppUtils.hideLoading();
    }

    /**
     * 展示领取提示弹窗
     *
     * @param tip
     */
    private void showCareTipDialog(String tip) {
        try {
            if (activity.isFinishing()) {
                return;
            }
            // Held in careTipDialog so the rain countdown can update its time. Both buttons clear
            // the flag first, then drop the dialog and ask refreshRedEnvelope for fresh state.
            AppConfig.dialogShowing = true;
            careTipDialog = new AlertDialog.Builder(activity).create();
            Window window = careTipDialog.getWindow();
            careTipDialog.show();
            window.setContentView(R.layout.dialog_sidebarcan);
            careTipDialog.setCancelable(false);
            setWindowHtmlText(window, R.id.tip, tip);
            window.findViewById(R.id.btn).setOnClickListener(v -> {
                AppConfig.dialogShowing = false;
                if (careTipDialog != null) {
                    careTipDialog.dismiss();
                    careTipDialog = null;
                }
                refreshRedEnvelope();
            });
            window.findViewById(R.id.close_btn).setOnClickListener(v -> {
                AppConfig.dialogShowing = false;
                if (careTipDialog != null) {
                    careTipDialog.dismiss();
                    careTipDialog = null;
                }
                refreshRedEnvelope();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示福袋弹窗
     */
    private void showLottieReward() {
        try {
            if (activity.isFinishing()) {
                return;
            }
            // Returns while another dialog is up. In the shown code, the flag set below is cleared
            // by showPocketReward on error or failure.
            if (AppConfig.dialogShowing) {
                return;
            }
            AppConfig.dialogShowing = true;
            final AlertDialog dialog = new AlertDialog.Builder(activity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_loding);
            dialog.setCancelable(false);
            LottieAnimationView lottieAnimationView = (LottieAnimationView) window.findViewById(R.id.lottieQipao);
            // When the Lottie animation ends, the pocket is claimed and this dialog closes.
            lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    showPocketReward();
                    dialog.dismiss();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationStart(Animator animation) {

                }
            });//播放完毕关闭弹框
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示领取时间弹窗
     *
     * @param time
     */
    private void showTimeDialog(String time) {
        try {
            if (activity.isFinishing()) {
                return;
            }
            if (AppConfig.dialogShowing) {
                return;
            }
            // Both buttons only close the dialog and clear the flag; the time text is fixed when
            // the dialog is shown.
            AppConfig.dialogShowing = true;
            final AlertDialog dialog = new AlertDialog.Builder(activity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_hasbubble);
            dialog.setCancelable(false);
            setWindowHtmlText(window, R.id.time, time);
            window.findViewById(R.id.ok).setOnClickListener(v -> {
                dialog.dismiss();
                AppConfig.dialogShowing = false;
            });
            window.findViewById(R.id.close_btn).setOnClickListener(v -> {
                dialog.dismiss();
                AppConfig.dialogShowing = false;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始阅读进度
     */
    private void startReadProgress() {
        // Every guard must pass: logged in, no run pending, news status not 1, under the claim
        // limit, and a landing page with a ring view.
        if (!AppConfig.isLoggedIn) {
            return;
        }
        if (newsRewardPending) {
            return;
        }
        if (redEnvStatus == 1) {
            return;
        }
        if (singleNum > 0 && readCount >= singleNum) {
            return;
        }
        if (lpActivity == null || lpActivity.isFinishing()) {
            return;
        }
        if (lpActivity.findViewById(R.id.circullar_progress_view) == null) {
            return;
        }
        //加载金币
        newsRewardPending = true;
        // Pending is set before the ring starts, so jump and scroll events during the run return
        // at the second guard.
        final CircularProgressView view = (CircularProgressView) lpActivity.findViewById(R.id.circullar_progress_view);
        // The ring restarts from 0 and runs to 100 over timeLimitSeconds × 1000 ms.
        view.setProgress(0);
        //金币读完回调
        view.start(100, timeLimitSeconds * 1000, new CircularProgressView.ProgressFinishListener() {
            @Override
            public void onFinish() {
                // A finish that arrives while a claim is in flight is ignored.
                if (rewardInProgress) {
                    return;
                }
                rewardInProgress = true;
                //发起请求领取时长奖励
                if (!activity.isFinishing()) {
                    // This check is on the home activity, not the landing page; requestCoinReward
                    // checks the landing page itself.
                    requestCoinReward();
                }
            }
        });
    }

    /**
     * 展示领取奖励金币
     */
    private void showCoinAnimation() {
        if (lpActivity == null || lpActivity.isFinishing()) {
            return;
        }
        // Clears any running animation first so the scale effect restarts on each paid claim.
        View iconCoin = lpActivity.findViewById(R.id.weblook_math_coin_txt);
        Animation scaleAnimation = AnimationUtils.loadAnimation(lpActivity, R.anim.zimu_txt_anim);
        iconCoin.clearAnimation();
        iconCoin.startAnimation(scaleAnimation);
        iconCoin.setVisibility(View.VISIBLE);
    }

    /**
     * 获取金币请求
     */
    private void requestCoinReward() {
        if (lpActivity == null || lpActivity.isFinishing()) {
            return;
        }
        // The ticket from the last news state goes in the query, and the request waits up to 10000
        // ms.
        new HttpRequest(lpActivity, new RequestCallback() {
            @Override
            public void onError() {
                // On error or failure both flags are cleared and the state is reloaded with
                // setProgress false, so the ring waits for the next jump or scroll.
                rewardInProgress = false;
                newsRewardPending = false;
                loadNewsCoin(false);
            }

            @Override
            public void onFailure(ArrayMap<String, Object> data, Context context) {
                super.onFailure(data, context);
                rewardInProgress = false;
                newsRewardPending = false;
                loadNewsCoin(false);
            }

            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // If the landing page closed during the request, nothing is shown and both flags
                // keep their values.
                if (lpActivity == null || lpActivity.isFinishing()) {
                    return;
                }
                // Counts this claim toward the per-visit limit.
                readCount++;
                rewardInProgress = false;
                todayCoin = toText(data.get("today_news_coin"));
                todayTotal = toText(data.get("today_news_total"));
                if (readRewardDialog != null && readRewardDialog.isShowing()) {
                    setWindowHtmlText(readRewardDialog.getWindow(), R.id.count, todayTotal);
                    setWindowHtmlText(readRewardDialog.getWindow(), R.id.current_coin, "+" + todayCoin);
                }
                setActivityHtmlText(lpActivity, R.id.weblook_math_coin_txt, "金币+" + data.get("reward"));
                //播放金币音效
                if (!coinSoundPlayer.isPlaying()) {
                    // The sound is not restarted while an earlier play is still running.
                    coinSoundPlayer.start();
                }
                showCoinAnimation();
                // The coin text shows for 2 s. Then the new state is applied, pending is cleared
                // and the ring reset, so the next run cannot start during this pause.
                new CountDownTimer(2000L, 1000L) {
                    @Override
                    public void onFinish() {
                        if (lpActivity != null && !lpActivity.isFinishing()) {
                            lpActivity.findViewById(R.id.weblook_math_coin_txt).setVisibility(View.INVISIBLE);
                            applyNewsState(data);
                            newsRewardPending = false;
                            ((CircularProgressView) lpActivity.findViewById(R.id.circullar_progress_view)).setProgress(0);
                            // Reaching the limit while status is not 1 shows the right and next
                            // buttons.
                            if (redEnvStatus != 1 && singleNum > 0 && readCount >= singleNum) {
                                lpActivity.findViewById(R.id.weblook_right_btn).setVisibility(View.VISIBLE);
                                lpActivity.findViewById(R.id.weblook_next_btn).setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onTick(long l) {
                    }
                }.start();
            }
        }, "GET").requestWithTimeout("https://app.example/api/v2/news/coin" + "?ticket=" + ticket, null, "10000");
    }

    /**
     * 展示金币领取弹窗
     *
     * @param coin
     * @param coinOriginal
     * @param coupon
     * @param redETime
     */
    private void showCoinRewardDialog(int coin, int coinOriginal, int coupon, int redETime) {
        try {
            if (activity.isFinishing()) {
                return;
            }
            // An older countdown from a previous dialog is cancelled before this one starts.
            if (coinCountDownTimer != null) {
                coinCountDownTimer.cancel();
                coinCountDownTimer = null;
            }
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_newsrain);
            dialog.setCancelable(false);
            // Shown when either amount is positive. When the two differ, the original amount also
            // shows: coin 200 and coin_original 100 show "+100" in point_double and "+200" in
            // point.
            if (coin > 0 || coinOriginal > 0) {
                if (coin != coinOriginal) {
                    setWindowHtmlText(window, R.id.point_double, "+" + coinOriginal);
                    window.findViewById(R.id.point_double).setVisibility(View.VISIBLE);
                    window.findViewById(R.id.math_icon).setVisibility(View.VISIBLE);
                }
                setWindowHtmlText(window, R.id.point, "+" + coin);
                window.findViewById(R.id.point_layout).setVisibility(View.VISIBLE);
            }
            // The coupon line shows only for a positive coupon.
            if (coupon > 0) {
                setWindowHtmlText(window, R.id.cash, "+" + coupon);
                window.findViewById(R.id.cash_layout).setVisibility(View.VISIBLE);
            }
            //关闭
            window.findViewById(R.id.close_btn).setOnClickListener(view -> {
                // Closing clears rainDialogShown and dialogShowing, which lets refreshRedEnvelope
                // open the rain box again.
                if (coinCountDownTimer != null) {
                    coinCountDownTimer.cancel();
                    coinCountDownTimer = null;
                }
                dialog.dismiss();
                AppConfig.rainDialogShown = false;
                AppConfig.dialogShowing = false;
                //刷新红包雨api
                refreshRedEnvelope();
            });
            //获取当前钱包和金币
            new UpdateChecker(activity, new RequestCallback() {
                @Override
                public void onSuccess(ArrayMap<String, Object> data) {
                    // The latest user data also goes to onUserInfoUpdated, so the home totals
                    // update behind the dialog.
                    onUserInfoUpdated(data);
                    setWindowHtmlText(window, R.id.math_txt, data.get("point") + "≈" + data.get("balance") + "元");
                }
            }).update();
            // Counts down red_e_time seconds inside the dialog, one tick per second.
            coinCountDownTimer = new CountDownTimer(redETime * 1000L, 1000L) {
                @Override
                public void onTick(long l) {
                    setWindowHtmlText(window, R.id.time, AppUtils.formatTime((int) (l + 1000)));
                }

                @Override
                public void onFinish() {
                    if (coinCountDownTimer != null) {
                        coinCountDownTimer.cancel();
                        coinCountDownTimer = null;
                    }
                }
            };
            coinCountDownTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载金币音效
     */
    private void loadCoinSound() {
        try {
            // The sound is read from the assets; the descriptor's offset and length point at its
            // bytes inside the package.
            AssetFileDescriptor descriptor = getActivity().getAssets().openFd("jinbi.wav");
            coinSoundPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // The descriptor is closed after setDataSource, and prepare runs synchronously so
            // start can play at once later. Any failure is only logged and the player stays
            // unprepared.
            descriptor.close();
            coinSoundPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新所有任务
     */
    private void refreshAll() {
        // Refresh order: totals from cached user data, the update check, the popup chain, cached
        // then fresh step cells, logged-in-only bubbles and step upload, and last the video box,
        // which checks login itself.
        onUserInfoUpdated(AppConfig.userInfo);
        checkUpdate();
        //注册奖励和签到奖励
        checkRegReward();
        //刷新计步列表
        if (AppConfig.stepRedEnvData != null) {
            // Cached step data is drawn first so the cells appear before the request returns.
            showStepList(AppConfig.stepRedEnvData);
        }
        refreshStepList();
        if (AppConfig.isLoggedIn) {
            refreshBubbles();
            uploadSteps();
        }
        refreshVideoDownState();
    }

    /**
     * 刷新计步列表
     */
    public void refreshStepList() {
        new HttpRequest(activity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // The reply redraws the totals when logged in, then all cells; showStepList also
                // redraws the totals itself.
                if (AppConfig.isLoggedIn) {
                    setHtmlText(R.id.step_total_txt, data.containsKey("footstep") ? data.get("footstep") : 0);
                    setStepProgress(6000, data.containsKey("footstep") ? toInt(data.get("footstep")) : 0);
                }
                showStepList(data);
            }
        }, "GET").request("https://app.example/api/v2/steps/redenv", null);
    }

    /**
     * 更新用户信息
     *
     * @param userInfo
     */
    @Override
    protected void onUserInfoUpdated(ArrayMap<String, Object> userInfo) {
        try {
            if (userInfo != null) {
                // Points of 1 000 000 or more are shown in units of ten thousand with the 万+
                // suffix: 1 234 567 shows as 123万+.
                setHtmlText(R.id.totalMoeny, toInt(userInfo.get("point")) >= 1000000 ? (toInt(userInfo.get("point")) / 10000) + "万+" : toText(userInfo.get("point")));
            } else {
                //用户未登录
                setHtmlText(R.id.totalMoeny, "-");//金币数量
                // null user data is treated as logged out. Totals show "-"; the bubbles, coin
                // image and video box are hidden, with their animations stopped and their clicks
                // removed; the qipao tap opens login.
                setHtmlText(R.id.step_total_txt, "-");//步数
                setStepProgress(6000, 0);
                setHtmlText(R.id.totalMoeny, "-");
                findView(R.id.red_envelope_img).setVisibility(View.INVISIBLE);
                setHtmlText(R.id.bubble_txt, "看资讯 开福袋");
                findView(R.id.qipao).setOnClickListener(v -> {
                    startActivity(WxLoginActivity.class);
                });
                //红包气泡动画
                RelativeLayout floatQiPaoHongBao = (RelativeLayout) findView(R.id.hongbao_float_view);
                if (animationSets.containsKey("qipao_hongbao_float")) {
                    floatQiPaoHongBao.setAnimation(null);
                    animationSets.remove("qipao_hongbao_float");
                }
                floatQiPaoHongBao.setOnClickListener(v -> {
                });
                floatQiPaoHongBao.setVisibility(View.INVISIBLE);
                RelativeLayout floatQiPaoHongBaoTwo = (RelativeLayout) findView(R.id.hongbao_float_view2);
                if (animationSets.containsKey("qipao_hongbao_float_two")) {
                    floatQiPaoHongBaoTwo.setAnimation(null);
                    animationSets.remove("qipao_hongbao_float_two");
                }
                floatQiPaoHongBaoTwo.setOnClickListener(v -> {
                });
                floatQiPaoHongBaoTwo.setVisibility(View.INVISIBLE);
                ImageView coinImgView = (ImageView) findView(R.id.max_jinbi);
                if (animationSets.containsKey("max_jinbi")) {
                    coinImgView.setAnimation(null);
                    animationSets.remove("max_jinbi");
                }
                coinImgView.setOnClickListener(v -> {
                });
                coinImgView.setVisibility(View.INVISIBLE);
                findView(R.id.radio_rv).setOnClickListener(v -> {
                });
                findView(R.id.radio_rv).setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化悬浮框视图
     *
     * @param activity
     */
    public void initFloatingView(Activity activity) {
        try {
            if (activity.isFinishing()) {
                return;
            }
            // Must run before addNewsFloatView. The floating view starts hidden, and loadNewsCoin
            // decides when to show it.
            floatingView = new FloatingViewManager();
            //设置浮动view布局
            floatingView.setLayout(R.layout.float_news_rss);
            // 48dp margin from the edge, magnet snapping on, and the view pinned to the right.
            floatingView.setEdgeMargin(AppUtils.dp2px(this.activity, 48));
            floatingView.setMagnetEnabled(true);
            floatingView.setShowing(false);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.RIGHT;
            // A saved position is reused. With none, the view is centred minus 27dp and that value
            // is saved: 2340 px at density 3 gives (2340 − 378) / 2 − 81 = 900 px.
            String top = LocalStore.getInstance(activity).get("news_fview_top");
            if (AppUtils.isEmpty(top)) {
                params.topMargin = ((ScreenSizeHelper.getScreenHeight(activity) - AppUtils.dp2px(this.activity, 126)) / 2) - AppUtils.dp2px(this.activity, 27);
                LocalStore.getInstance(activity).put("news_fview_top", toText(params.topMargin));
            } else {
                params.topMargin = toInt(top);
            }
            floatingView.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开福袋
     */
    private void showPocketReward() {
        //领取文字弹窗
        new HttpRequest(activity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // Shows the reward from the pocket claim; closing it runs onResume to refresh.
                RewardDialog.getInstance().show(activity, 0, toInt(data.get("coin")), 0.0F, toInt(data.get("coupon")), "", "开启福袋", new RewardDialog.RewardDialogListener() {
                    @Override
                    public void onDismiss() {
                        onResume();
                    }
                });
            }

            // Error and failure clear the flag set by showLottieReward.
            @Override
            public void onError() {
                AppConfig.dialogShowing = false;
            }

            @Override
            public void onFailure(ArrayMap<String, Object> data, Context context) {
                super.onFailure(data, context);
                AppConfig.dialogShowing = false;
            }
        }).request("https://app.example/api/v2/reward/pocket", null);
    }

    /**
     * 刷新资讯金币
     */
    public void loadNewsCoin(boolean setProgress) {
        // Needs login and a live landing page; the reply is checked again in case the page closed
        // meanwhile.
        if (!AppConfig.isLoggedIn) {
            return;
        }
        if (lpActivity == null || lpActivity.isFinishing()) {
            return;
        }
        new HttpRequest(lpActivity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                if (lpActivity == null || lpActivity.isFinishing()) {
                    return;
                }
                // single_num defaults to 0, which turns the claim limit off.
                singleNum = data.containsKey("single_num") ? toInt(data.get("single_num")) : 0;
                todayCoin = toText(data.get("today_news_coin"));
                todayTotal = toText(data.get("today_news_total"));
                if (readRewardDialog != null && readRewardDialog.isShowing()) {
                    setWindowHtmlText(readRewardDialog.getWindow(), R.id.count, todayTotal);
                    setWindowHtmlText(readRewardDialog.getWindow(), R.id.current_coin, "+" + todayCoin);
                }
                // Applying the state and clearing pending is what lets startReadProgress run; the
                // ring is reset to 0 after.
                applyNewsState(data);
                newsRewardPending = false;
                //转动圆圈
                if (lpActivity.findViewById(R.id.circullar_progress_view) != null) {
                    CircularProgressView view = (CircularProgressView) lpActivity.findViewById(R.id.circullar_progress_view);
                    view.setProgress(0);
                }
                //底部提示
                if (newsTipView != null) {
                    setViewHtmlText(newsTipView, R.id.weblook_new_task_txt, data.get("tip"));
                }
                // Until the tip has been closed once, the tip shows and the floating view stays
                // hidden; after that the floating view shows.
                if (AppUtils.isEmpty(LocalStore.getInstance(lpActivity).get("weblook_is_first"))) {
                    if (newsTipView != null) {
                        newsTipView.findViewById(R.id.weblook_new_task_layout).setVisibility(View.VISIBLE);
                        newsTipView.findViewById(R.id.weblook_progress_txt).setVisibility(View.VISIBLE);
                    }
                    if (floatingView != null) {
                        floatingView.setShowing(false);
                    }
                } else if (floatingView != null) {
                    floatingView.setShowing(true);
                }
                // Only the watcher's first find of the page passes true; requestCoinReward's error
                // paths pass false.
                if (setProgress) {
                    startReadProgress();
                }
            }
        }, "GET").request("https://app.example/api/v2/news/coin", null);
    }

    /**
     * 应用新闻状态
     *
     * @param data
     */
    private void applyNewsState(ArrayMap<String, Object> data) {
        if (lpActivity == null || lpActivity.isFinishing()) {
            return;
        }
        // type 1 shows the reward image and hides the coin GIF and the tip. Other types show the
        // coin GIF and the tip, the tip only until point_tip_first is stored.
        newsType = toInt(data.get("type"));
        if (toInt(data.get("type")) == 1) {
            lpActivity.findViewById(R.id.weblook_math_coin_id).setVisibility(View.GONE);
            lpActivity.findViewById(R.id.weblook_reward_math_id).setVisibility(View.VISIBLE);
            lpActivity.findViewById(R.id.weblook_point_tip).setVisibility(View.INVISIBLE);
        } else {
            lpActivity.findViewById(R.id.weblook_math_coin_id).setVisibility(View.VISIBLE);
            lpActivity.findViewById(R.id.weblook_reward_math_id).setVisibility(View.GONE);
            //第一次领取，显示tip
            lpActivity.findViewById(R.id.weblook_point_tip).setVisibility(AppUtils.isEmpty(LocalStore.getInstance(lpActivity).get("point_tip_first")) ? View.VISIBLE : View.INVISIBLE);
        }
        redEnvStatus = toInt(data.get("status"));
        // Status 1 is the finished look: counter hidden, the tomorrow text and the grey image.
        // time and ticket keep their earlier values.
        if (redEnvStatus == 1) {
            lpActivity.findViewById(R.id.weblook_count_layout).setVisibility(View.INVISIBLE);
            ((TextView) lpActivity.findViewById(R.id.weblook_point_txt)).setText("明天再领");
            lpActivity.findViewById(R.id.weblook_point_txt).setBackgroundColor(Color.TRANSPARENT);
            lpActivity.findViewById(R.id.weblook_point_txt).setBackgroundResource(R.drawable.tomorrow_btn);
            ((ImageView) lpActivity.findViewById(R.id.weblook_reward_math_id)).setImageResource(R.drawable.icon_red_gray);
        } else {
            // time and ticket are taken only when present, so a reply without them keeps the
            // previous values.
            if (data.containsKey("time")) {
                timeLimitSeconds = toInt(data.get("time"));
            }
            if (data.containsKey("ticket")) {
                ticket = toText(data.get("ticket"));
            }

            // Status 2 hides the counter; other values show count over target, for example 3/10.
            if (redEnvStatus == 2) {
                lpActivity.findViewById(R.id.weblook_count_layout).setVisibility(View.INVISIBLE);
            } else {
                setActivityHtmlText(lpActivity, R.id.weblook_right_txt, data.get("count") + "/" + data.get("target"));
                lpActivity.findViewById(R.id.weblook_count_layout).setVisibility(View.VISIBLE);
            }
            ((TextView) lpActivity.findViewById(R.id.weblook_point_txt)).setText("");
            lpActivity.findViewById(R.id.weblook_point_txt).setBackgroundColor(Color.parseColor("#00000000"));
            lpActivity.findViewById(R.id.weblook_point_txt).setBackgroundResource(0);
            ((ImageView) lpActivity.findViewById(R.id.weblook_reward_math_id)).setImageResource(R.drawable.reward_math_ico);
        }
    }
}
