/*
 * Builds and drives the app's home screen: a step-reward strip, pop-up reward dialogs, floating
 * bubble and lucky-bag entries, a video-reward entry and a channel-tabbed news WebView below them.
 * Most panels are filled from GET requests whose callbacks redraw views, swap click handlers and
 * start or cancel CountDownTimers. Dialogs are serialized through the shared
 * AppConfig.dialogShowing flag and run as a chain: registration reward, then sign-in notice, then
 * the rain red envelope. Each step clears the flag before or while handing off to the next.
 * onResume runs refreshAll, and several reward dialogs call onResume when they close to pull fresh
 * state.
 */
package com.yc.dyss.view.fragment;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.yc.dyss.R;
import com.yc.dyss.ad.RewardVideoManager;
import com.yc.dyss.config.AppConfig;
import com.yc.dyss.net.HttpRequest;
import com.yc.dyss.net.RequestCallback;
import com.yc.dyss.rolling.DataSetAdapter;
import com.yc.dyss.rolling.VerticalRollingTextView;
import com.yc.dyss.update.UpdateChecker;
import com.yc.dyss.util.AppUtils;
import com.yc.dyss.util.DeviceUtils;
import com.yc.dyss.util.DownloadTask;
import com.yc.dyss.util.NavigationBarUtils;
import com.yc.dyss.view.MainActivity;
import com.yc.dyss.view.WxLoginActivity;
import com.yc.dyss.view.activity.NewsActivity;
import com.yc.dyss.view.activity.QianDaoActivity;
import com.yc.dyss.view.activity.StepListActivity;
import com.yc.dyss.view.activity.TiXianActivity;
import com.yc.dyss.view.activity.ZhuanPanActivity;
import com.yc.dyss.view.custom.CustomScrollView;
import com.yc.dyss.view.custom.HomeTabListener;
import com.yc.dyss.view.dialog.RewardDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The no-argument constructor leaves scrollToWebOnStart false; the boolean one lets the host open
 * the page already scrolled down to the news tabs.
 */
@SuppressLint("ValidFragment")
public class HomeFragment extends BaseFragment implements HomeTabListener {
    /**
     * Read once at the end of initView, which then scrolls the page to the top of the tab bar 100
     * ms after layout starts.
     */
    private boolean scrollToWebOnStart = false;
    private CustomScrollView scrollView;
    private WebView webView;
    /**
     * Index into channels of the selected news channel; it supplies both the URL loaded and the
     * regex that decides which links stay inside the WebView.
     */
    private int currentChannel = 0;
    /**
     * Stays null until the channel request in loadChannels succeeds; each entry carries at least
     * "title", "url" and "pattern".
     */
    private List<ArrayMap<String, Object>> channels;
    private CountDownTimer rainCountdown;
    /**
     * Set only when loadChannels runs while logged in, so a load made while logged out is repeated
     * by refreshAll after login.
     */
    private boolean channelsLoaded = false;
    /**
     * True between onPause and onResume; refreshRedEnvelope checks it so the rain dialog never
     * pops up over a hidden page.
     */
    private boolean paused = false;
    /**
     * Set when the user leaves the registration dialog to log in; checkRegReward then claims the
     * reward directly instead of showing the dialog again.
     */
    private boolean pendingWxLogin = false;
    /**
     * Running float animations by key; a key being present means its view is already animating and
     * must not be restarted, and onDestroy cancels every set left here.
     */
    private ArrayMap<String, AnimationSet> floatAnimations = new ArrayMap<>();
    /**
     * Last vertical offset of the outer scroll view; an offset at or past the tab bar's top means
     * the page is pinned in full-screen news mode.
     */
    private int scrollY = 0;
    /**
     * Each countdown is cancelled and nulled before it is replaced, so at most one of each kind
     * ticks at a time.
     */
    private CountDownTimer redEnvCountdown, videoCountdown;
    /**
     * Non-null only while the care-tip dialog is open; redEnvCountdown writes its remaining time
     * into that dialog on each tick.
     */
    private AlertDialog careTipDialog;

    public HomeFragment() {
    }

    public HomeFragment(boolean scrollToWebOnStart) {
        this.scrollToWebOnStart = scrollToWebOnStart;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * Wires the static entry buttons, configures the news WebView and its scroll pinning, then
     * requests the channel list. Entries that need an account send logged-out users to
     * WxLoginActivity instead.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initView(View contentView) {
        setImmersiveStatusBar(true);
        // When logged in but AppConfig.userInfo is still null, the tap does nothing.
        findView(R.id.tiQianTiXian).setOnClickListener(v -> {
            if (AppConfig.isLoggedIn) {
                if (AppConfig.userInfo != null) {
                    showConfirmDialog("同步微信步数", getString(R.string.app_name) + "采用App计步的方式，受App保活时长的影响，步数可能并不准确，您可以同步微信运动步数", "去同步 >", false, new ShareCallback(this));
                }
            } else {
                startActivity(WxLoginActivity.class);
            }
        });
        findView(R.id.tuiJian).setOnClickListener(v -> {
            if (AppConfig.isLoggedIn) {
                startActivity(StepListActivity.class);
            } else {
                startActivity(WxLoginActivity.class);
            }
        });
        // The same cached GIF is shown in two image views.
        Glide.with(activity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.mipmap.qiandao).into((ImageView) findView(R.id.qianDaoImg));
        Glide.with(activity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.mipmap.qiandao).into((ImageView) findView(R.id.guShuiImg));
        findView(R.id.qianDao).setOnClickListener(v -> startActivity(AppConfig.isLoggedIn ? QianDaoActivity.class : WxLoginActivity.class));
        findView(R.id.zhuanPan).setOnClickListener(v -> startActivity(AppConfig.isLoggedIn ? ZhuanPanActivity.class : WxLoginActivity.class));
        findView(R.id.tiXian).setOnClickListener(v -> startActivity(AppConfig.isLoggedIn ? TiXianActivity.class : WxLoginActivity.class));
        // The button and the panel both toggle the channel panel; the icon is picked after the
        // toggle, so it always matches the panel's new visibility.
        findView(R.id.all).setOnClickListener(v -> {
            findView(R.id.pop).setVisibility(findView(R.id.pop).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            ((ImageView) findView(R.id.all)).setImageResource(findView(R.id.pop).getVisibility() == View.VISIBLE ? R.mipmap.fushanim : R.mipmap.jianshanim);
        });
        findView(R.id.pop).setOnClickListener(v -> {
            findView(R.id.pop).setVisibility(findView(R.id.pop).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            ((ImageView) findView(R.id.all)).setImageResource(findView(R.id.pop).getVisibility() == View.VISIBLE ? R.mipmap.fushanim : R.mipmap.jianshanim);
        });
        webView = (WebView) findView(R.id.webViewPlaceholder);
        webView.setVisibility(View.VISIBLE);
        setupWebView(webView);
        // The WebView stays on pages matching the current channel's pattern; other web links open
        // a NewsActivity, and non-web schemes are handed to an external app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不继续加载
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String originalUrl) {
                // The suffix only affects links kept in the WebView or passed to NewsActivity; the
                // scheme test below looks at the start of the string, so the suffix does not
                // change its result.
                String url = originalUrl + "&preferscolortheme=light";
                // Any link that is not http, https or ftp is returned as handled, so the WebView
                // never tries to load it itself.
                if (!(url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp"))) {
                    try {
                        Uri uri = Uri.parse(originalUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // The intent is only started when at least one activity can resolve it and
                        // the fragment is still attached; otherwise the link is dropped silently.
                        if (isAdded() && activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Matching is done against the regex of the channel selected now, so switching
                // tabs changes which links stay in place.
                Matcher matcher = Pattern.compile(toText(channels.get(currentChannel).get("pattern"))).matcher(url);
                if (matcher.find()) {
                    // Below Android O the URL, with its suffix, is loaded manually on the UI
                    // thread and reported as handled; from O on the default WebViewClient
                    // behaviour decides.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        activity.runOnUiThread(() -> webView.loadUrl(url));
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    // Links that leave the channel open in a separate screen with the URL passed
                    // as the "ref" extra, but only for logged-in users.
                    if (AppConfig.isLoggedIn) {
                        Intent i = new Intent(activity, NewsActivity.class);
                        i.putExtra("ref", url);
                        startActivity(i);
                    } else {
                        startActivity(WxLoginActivity.class);
                    }
                    return true;
                }
            }
        });
        // Each download starts a DownloadTask whose name argument is the current epoch time in
        // milliseconds.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> new DownloadTask(activity, String.valueOf(System.currentTimeMillis()), url, null, false));
        RelativeLayout producer = (RelativeLayout) findView(R.id.producer);
        LinearLayout.LayoutParams producerParams = (LinearLayout.LayoutParams) producer.getLayoutParams();
        // The header is the status bar height plus 48 dp, so its content sits below the status
        // bar.
        producerParams.height = getStatusBarHeight() + AppUtils.dp2px(activity, 48);
        producer.setLayoutParams(producerParams);
        scrollView = (CustomScrollView) findView(R.id.scrollView);
        // Starts in normal mode: scrolled to the top and with the WebView as tall as the whole
        // screen.
        resetWebViewHeight();
        findView(R.id.back).setOnClickListener(view -> resetWebViewHeight());
        findView(R.id.close).setOnClickListener(view -> resetWebViewHeight());
        // Once the page scrolls to the tab bar it is locked there, the header and lucky-bag button
        // appear, and the WebView is shrunk to fit what is left of the screen.
        scrollView.setOnScrollChangeListener((CustomScrollView.OnScrollChangedListener) (view, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            this.scrollY = scrollY;
            if (scrollY >= findView(R.id.tab).getTop()) {
                findView(R.id.pocket_button).setVisibility(View.VISIBLE);
                findView(R.id.producer).setVisibility(View.VISIBLE);
                scrollView.scrollTo(0, findView(R.id.tab).getTop());
                Point point = new Point();
                activity.getWindowManager().getDefaultDisplay().getRealSize(point);
                ViewGroup.LayoutParams webViewParams = webView.getLayoutParams();
                // Example: real screen height 2340 px, 141 dp coming out as 423 px, a 126 px
                // navigation bar and a 72 px visible status bar leave 2340 − 423 − 126 − 72 = 1719
                // px for the WebView.
                webViewParams.height = point.y - AppUtils.dp2px(activity, 141) - NavigationBarUtils.getNavigationBarHeight(activity) - (NavigationBarUtils.isStatusBarHidden(activity) ? 0 : getStatusBarHeight());
                webView.setLayoutParams(webViewParams);
                // Switched off here and back on in resetWebViewHeight, so the two modes always
                // flip this setting together.
                scrollView.setInterceptTouchEvent(false);
            }
        });
        // Returning true consumes touches on the scroll view while it is pinned, so the outer page
        // stops scrolling and only the web content moves.
        scrollView.setOnTouchListener((v, event) -> scrollY >= findView(R.id.tab).getTop());
        loadChannels();
        if (scrollToWebOnStart) {
            // Delayed so the tab bar has been laid out and getTop returns its real position.
            scrollView.postDelayed(() -> scrollView.scrollTo(0, findView(R.id.tab).getTop()), 100);
        }
    }

    /**
     * Fetches the step red-envelope state, caches it in AppConfig.stepRedEnvData for the next
     * refreshAll, and redraws the strip. It is also called after uploading steps and after
     * claiming a step reward.
     */
    public void refreshSteps() {
        new HttpRequest(activity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                AppConfig.stepRedEnvData = data;
                showStepRedEnvelopes(data);
            }
        }, "GET").request("https://api.example/api/v2/steps/redenv", null);
    }

    /**
     * Redraws the coin total for a known user; a null user resets every user-specific view to its
     * logged-out state.
     */
    @Override
    protected void onUserInfoUpdated(ArrayMap<String, Object> userInfo) {
        try {
            if (userInfo != null) {
                // Totals of one million or more are shown in units of ten thousand, truncated:
                // 1,234,567 becomes "123万+".
                setHtmlText(R.id.totalJinBi, toInt(userInfo.get("point")) >= 1000000? toInt(userInfo.get("point")) / 10000 + "万+" : toText(userInfo.get("point")));
            } else {
                setHtmlText(R.id.totalJinBi, "-");
                setHtmlText(R.id.walkcount, "-");
                setStepProgress(6000, 0);
                setHtmlText(R.id.totalJinBi, "-");
                findView(R.id.click).setVisibility(View.INVISIBLE);
                setHtmlText(R.id.interval, "看资讯 开福袋");
                // The lucky-bag button is redirected to login; refreshPocketAndBubbles puts the
                // real handler back after login.
                findView(R.id.pocket_button).setOnClickListener(v -> startActivity(WxLoginActivity.class));
                RelativeLayout floatQiPaoHongBao = (RelativeLayout) findView(R.id.floatQiPaoHongBao);
                // The animation is cleared and its key removed together, so a later refresh can
                // start it again.
                if (floatAnimations.containsKey("qipao_hongbao_float")) {
                    floatQiPaoHongBao.setAnimation(null);
                    floatAnimations.remove("qipao_hongbao_float");
                }
                floatQiPaoHongBao.setOnClickListener(v -> {});
                floatQiPaoHongBao.setVisibility(View.INVISIBLE);
                RelativeLayout floatQiPaoHongBaoTwo = (RelativeLayout) findView(R.id.floatQiPaoHongBaoTwo);
                if (floatAnimations.containsKey("qipao_hongbao_float_two")) {
                    floatQiPaoHongBaoTwo.setAnimation(null);
                    floatAnimations.remove("qipao_hongbao_float_two");
                }
                floatQiPaoHongBaoTwo.setOnClickListener(v -> {});
                floatQiPaoHongBaoTwo.setVisibility(View.INVISIBLE);
                ImageView floatMasterJinBi = (ImageView) findView(R.id.floatMasterJinBi);
                if (floatAnimations.containsKey("max_jinbi")) {
                    floatMasterJinBi.setAnimation(null);
                    floatAnimations.remove("max_jinbi");
                }
                floatMasterJinBi.setOnClickListener(v -> {});
                floatMasterJinBi.setVisibility(View.INVISIBLE);
                findView(R.id.videoDown).setOnClickListener(v -> {});
                findView(R.id.videoDown).setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 显示走路红包信息
     *
     * @param json JSON 数据
     */
    private void showStepRedEnvelopes(ArrayMap<String, Object> json) {
        // Step count and progress are only drawn for logged-in users; "footstep" defaults to 0
        // when missing, measured against a fixed target of 6000.
        if (AppConfig.isLoggedIn) {
            Object footStep = 0;
            if (json.containsKey("footstep")) {
                footStep = json.get("footstep");
            }
            setHtmlText(R.id.walkcount, footStep);
            int footStepInt = 0;
            if (json.containsKey("footstep")) {
                footStepInt = toInt(json.get("footstep"));
            }
            setStepProgress(6000, footStepInt);
        }
        // The strip is rebuilt from scratch on each call, one view per entry of "item".
        ArrayList<ArrayMap<String, Object>> items = (ArrayList<ArrayMap<String, Object>>) json.get("item");
        LinearLayout hongbaoParent = (LinearLayout) findView(R.id.hongbao);
        hongbaoParent.removeAllViews();
        // 屏幕宽度减去边距后分成 6 份
        final int hongbaoWidth = (activity.getWindowManager().getDefaultDisplay().getWidth() - AppUtils.dp2px(activity, 52)) / 6;
        for (int i = 0; i < items.size(); i++) {
            try {
                // 添加图标及步数内容
                View hongbaoView = View.inflate(activity, R.layout.layout_hongbao, null);
                // The label is the target step count from "num" followed by 步.
                setViewHtmlText(hongbaoView, R.id.number, items.get(i).get("num") + "步");
                // 显示图标
                ((ImageView) hongbaoView.findViewById(R.id.icon)).setImageResource(getResources()
                        .getIdentifier("main_hongbao_img" + items.get(i).get("state"), "drawable", getContext().getPackageName()));
                // tag：位置索引_状态_是否开启视频_达成目标步数
                hongbaoView.setTag((i + 1) + "_" + items.get(i).get("state") + "_" + items.get(i).get("adv") + "_" + items.get(i).get("num"));
                // 点击事件
                hongbaoView.setOnClickListener(v -> {
                    // The click reads everything back from the tag: state 2 means already claimed,
                    // state 0 means still locked, and any other state opens the claim dialog with
                    // the 1-based position and the video flag.
                    if (AppConfig.isLoggedIn) {
                        String[] spStrings = toText(v.getTag()).split("_");
                        if (toInt(spStrings[1]) == 2) {
                            AppUtils.showToast(activity, "该红包已领~");
                        } else if (toInt(spStrings[1]) == 0) {
                            AppUtils.showToast(activity, "走" + spStrings[3] + "步解锁该红包");
                        } else {
                            showStepRedEnvDialog(toInt(spStrings[2]) == 1, toInt(spStrings[0]));
                        }
                    } else {
                        startActivity(WxLoginActivity.class);
                    }
                });
                hongbaoParent.addView(hongbaoView, new LinearLayout.LayoutParams(hongbaoWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置步数进度
     *
     * @param max 总步数
     * @param progress 当前步数
     */
    private void setStepProgress(int max, int progress) {
        // The maximum is set before the progress so the value is measured against the new range.
        ProgressBar progressBar = (ProgressBar) findView(R.id.stepProgress);
        progressBar.setMax(max);
        progressBar.setProgress(progress);
    }

    /**
     * 检查签到状态
     */
    private void checkSignState() {
        // 设置全局对话框显示状态
        AppConfig.dialogShowing = true;
        // 初始化请求类
        new HttpRequest(activity, new RequestCallback() {
            @Override
            public void onError() {
                AppConfig.dialogShowing = false;
            }

            @Override
            public void onFailure(ArrayMap<String, Object> data, Context context) {
                super.onFailure(data, context);
                AppConfig.dialogShowing = false;
            }

            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // State 1 shows the sign-in notice and keeps the flag raised until that dialog
                // closes. Otherwise the flag is cleared first, because refreshRedEnvelope does
                // nothing while it is set.
                if (toInt(data.get("state")) == 1) {
                    showRollingNotice((List<ArrayMap<String, Object>>) data.get("list"));
                } else {
                    AppConfig.dialogShowing = false;
                    refreshRedEnvelope();
                }
            }
        }, "GET").request("https://api.example/api/v2/reward/sign/state", null);

    }

    /**
     * 重置浏览器高度
     */
    private void resetWebViewHeight() {
        // Returns early if the views are not bound yet. Otherwise it undoes the pinned news mode:
        // scrolls to the top, hides the header and lucky-bag button, and gives the WebView the
        // full real screen height.
        if (scrollView == null || webView == null) {
            return;
        }
        scrollView.scrollTo(0, 0);
        findView(R.id.pocket_button).setVisibility(View.GONE);
        findView(R.id.producer).setVisibility(View.GONE);
        scrollView.setInterceptTouchEvent(true);
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        ViewGroup.LayoutParams webViewParams = webView.getLayoutParams();
        webViewParams.height = point.y;
        webView.setLayoutParams(webViewParams);
    }

    /**
     * 浮动动画
     *
     * @param v 视图
     * @param key 动画标识
     * @param duration 动画集时长
     */
    private void startFloatAnimation(View v, String key, int duration) {
        // The child moves the view 5 px up and 5 px down, reversing forever. The set's duration is
        // pushed down to its child, so each swing lasts the duration argument (400 or 350 ms here)
        // instead of 1000 ms.
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(-0f, 0f, -5f, 5f);
        translateAnimation.setDuration(1000);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        set.addAnimation(translateAnimation);
        set.setDuration(duration);
        v.startAnimation(set);
        // Recorded by key so later refreshes skip views that are already floating and onDestroy
        // can cancel them.
        floatAnimations.put(key, set);
    }

    /**
     * 请求走路红包奖励
     *
     * @param no 红包序号
     * @param dialog 对话框
     */
    final void requestRedEnvReward(int no, AlertDialog dialog) {
        // Claims the step envelope with the given 1-based number, then refreshes the strip, closes
        // the claim dialog and shows the reward. Closing the reward calls onResume, which reloads
        // the whole page.
        new HttpRequest(activity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                refreshSteps();
                if (dialog != null) {
                    dialog.dismiss();
                }
                RewardDialog.getInstance().show(activity, 0, toInt(data.get("coin")), 0, toInt(data.get("coupon")), "", "走路红包", new RewardDialog.RewardDialogListener() {
                    @Override
                    public void onDismiss() {
                        onResume();
                    }
                });
            }
        }).request("https://api.example/api/v2/steps/redenv", "no=" + no);

    }

    /**
     * 请求气泡红包奖励
     *
     * @param dialog 对话框
     * @param code 气泡标识符
     */
    final void requestBubbleReward(AlertDialog dialog, int code) {
        // Code 1 claims from the "bubble" endpoint and any other code from "bubble2". The reward
        // dialog's dismissal triggers onResume, so the bubbles are redrawn from fresh state.
        new HttpRequest(activity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // 关闭对话框
                if (dialog != null) {
                    dialog.dismiss();
                }
                RewardDialog.getInstance().show(activity, 0, toInt(data.get("coin")), 0, toInt(data.get("coupon")), "", "", new RewardDialog.RewardDialogListener() {
                    @Override
                    public void onDismiss() {
                        onResume();
                    }
                });
            }
        }).request("https://api.example/api/v2/reward/" + (code == 1? "bubble": "bubble2"), null);
    }

    /**
     * 请求雨露红包
     *
     * @param dialog 对话框
     */
    final void requestRainReward(AlertDialog dialog) {
        // The result dialog is opened before the claim dialog is dismissed, so the screen is never
        // left without a dialog during the handoff.
        new HttpRequest(activity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                showRainResultDialog(toInt(data.get("coin")), toInt(data.get("coin_original")), toInt(data.get("coupon")), toInt(data.get("red_e_time")));
                // 关闭对话框
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }).request("https://api.example/api/v2/reward/rain", null);
    }

    /**
     * 显示雨露红包结果对话框
     */
    private void showRainResultDialog(int coin, int coinOriginal, int coupon, int redETime) {
        // Shows the rain reward and a countdown to the next envelope, "red_e_time" seconds long.
        // Closing it releases both dialog flags and checks for the next envelope.
        try {
            if (activity.isFinishing()) {
                return;
            }
            // 关闭计时器
            if (rainCountdown != null) {
                rainCountdown.cancel();
                rainCountdown = null;
            }
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            Window window = dialog.getWindow();
            dialog.show();
            // The custom layout is set after show() so it replaces the content the dialog's window
            // has created.
            window.setContentView(R.layout.dialog_rain_result);
            dialog.setCancelable(false);
            if (coin > 0 || coinOriginal > 0) {
                // 普通奖励
                if (coin != coinOriginal) {
                    // 原始金币
                    setWindowHtmlText(window, R.id.deductionText, ("+" + coinOriginal));
                    window.findViewById(R.id.deductionText).setVisibility(View.VISIBLE);
                    window.findViewById(R.id.deductionImg).setVisibility(View.VISIBLE);
                }
                // 实得金币
                setWindowHtmlText(window, R.id.dialog_coin, ("+" + coin));
                window.findViewById(R.id.rewardImg).setVisibility(View.VISIBLE);
            }
            if (coupon > 0) {
                // 现金券
                setWindowHtmlText(window, R.id.cashCouponText, ("+" + coupon));
                window.findViewById(R.id.cashCouponImg).setVisibility(View.VISIBLE);
            }
            setWindowHtmlText(window, R.id.dialog_coin, ("+" + coin));
            window.findViewById(R.id.dialog_close).setOnClickListener(v -> {
                if (rainCountdown != null) {
                    rainCountdown.cancel();
                    rainCountdown = null;
                }
                dialog.dismiss();
                // rainDialogShown is cleared here, so the rain envelope can pop up automatically
                // again.
                AppConfig.rainDialogShown = false;
                // 关闭全局对话框
                AppConfig.dialogShowing = false;
                // 显示红包
                refreshRedEnvelope();
            });
            // 获取用户信息
            new UpdateChecker(activity, new RequestCallback() {
                @Override
                public void onSuccess(ArrayMap<String, Object> data) {
                    onUserInfoUpdated(data);
                    // 显示金币和现金
                    setWindowHtmlText(window, R.id.toast, data.get("point") + "≈" + data.get("balance") + "元");
                }
            }).update();
            rainCountdown = new CountDownTimer(1000L * redETime, 1000) {

                @Override
                public void onTick(long l) {
                    // One second is added to the remaining time so the display rounds up and the
                    // first tick shows the full period rather than one second less.
                    setWindowHtmlText(window, R.id.time, AppUtils.formatTime((int) l + 1000));
                }

                @Override
                public void onFinish() {
                    if (rainCountdown != null) {
                        rainCountdown.cancel();
                        rainCountdown = null;
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示气泡红包对话框
     *
     * @param code 气泡标识符
     */
    private void showBubbleDialog(int code) {
        // Raises the dialog flag and offers the bubble reward behind reward video 23; the callback
        // receives the dialog and the bubble code. Closing without watching only releases the
        // flag.
        try {
            if (activity.isFinishing()) {
                return;
            }
            AppConfig.dialogShowing = true;
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.fragment_reward_layout);
            dialog.setCancelable(false);
            ((ImageView) window.findViewById(R.id.image)).setImageResource(R.mipmap.qipaojiabei);
            window.findViewById(R.id.open).setOnClickListener(v -> RewardVideoManager.getInstance().showRewardVideo(activity, 23, "", new BubbleCallback(HomeFragment.this, dialog, code)));
            window.findViewById(R.id.dialog_close).setOnClickListener(v -> {
                AppConfig.dialogShowing = false;
                dialog.dismiss();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示滚动提示框
     *
     * @param list 提示列表
     */
    private void showRollingNotice(List<ArrayMap<String, Object>> list) {
        // Shows the sign-in reminder with the "note" of each list entry rolling vertically. Both
        // buttons release the dialog flag; only closing continues the chain to the rain envelope.
        try {
            if (activity.isFinishing()) {
                return;
            }
            AlertDialog dialog = new AlertDialog.Builder(activity, R.style.Dialog).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_rolling);
            dialog.setCancelable(false);
            ArrayList<String> messages = new ArrayList<>();
            for (ArrayMap<String, Object> data : list) {
                // String.valueOf turns a missing note into the text "null" rather than failing.
                messages.add(String.valueOf(data.get("note")));
            }
            VerticalRollingTextView rollingView = (VerticalRollingTextView) window.findViewById(R.id.rollingView);
            rollingView.setDataSetAdapterQuiet(new DataSetAdapter(messages) {
                @Override
                protected CharSequence getText(Object item) {
                    return (String) item;
                }
            });
            rollingView.startRolling();
            // 去签到
            window.findViewById(R.id.go).setOnClickListener(v -> {
                startActivity(!AppConfig.isLoggedIn? WxLoginActivity.class: QianDaoActivity.class);
                dialog.dismiss();
                // 结束前台弹框
                AppConfig.dialogShowing = false;
            });
            window.findViewById(R.id.dialog_close).setOnClickListener(v -> {
                dialog.dismiss();
                // 关闭全局对话框
                AppConfig.dialogShowing = false;
                // 显示红包
                refreshRedEnvelope();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示步数红包对话框
     *
     * @param withVideo 是否观看视频
     * @param no 红包序号
     */
    private void showStepRedEnvDialog(boolean withVideo, int no) {
        // Raises the dialog flag and offers the envelope; with the video flag it plays reward
        // video 24 through RedEnvCallback, otherwise it claims directly.
        if (activity.isFinishing()) {
            return;
        }
        AppConfig.dialogShowing = true;
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.fragment_reward_layout);
        dialog.setCancelable(false);
        ((ImageView) window.findViewById(R.id.image)).setImageResource(R.mipmap.buzouhongbao);
        window.findViewById(R.id.open).setOnClickListener(v -> {
            if (withVideo) {
                RewardVideoManager.getInstance().showRewardVideo(activity, 24, "", new RedEnvCallback(HomeFragment.this, no, dialog));
            } else {
                requestRedEnvReward(no, dialog);
            }
        });
        window.findViewById(R.id.dialog_close).setOnClickListener(v -> {
            dialog.dismiss();
            AppConfig.dialogShowing = false;
        });
    }

    /**
     * 检查注册奖励
     */
    public void checkRegReward() {
        // Entry point of the dialog chain; returns at once if any dialog already holds the flag,
        // so repeated calls from onResume and timers start at most one chain.
        if (AppConfig.dialogShowing) {
            return;
        }
        AppConfig.dialogShowing = true;
        // 获取注册奖励
        new HttpRequest(activity, new RequestCallback() {
            @Override
            public void onError() {
                AppConfig.dialogShowing = false;
            }

            @Override
            public void onFailure(ArrayMap<String, Object> data, Context context) {
                super.onFailure(data, context);
                AppConfig.dialogShowing = false;
            }

            @Override
            public void onSuccess(ArrayMap<String, Object> json) {
                // With a registration reward pending, a user who just came back from the login
                // this dialog started is paid at once; everyone else sees the dialog. Without one,
                // the chain moves on to the sign-in check while still holding the flag.
                if (toInt(json.get("has_reg_reward")) == 1) {
                    if (!pendingWxLogin || !AppConfig.isLoggedIn) {
                        // 显示注册弹框
                        showRegDialog();
                    } else {
                        requestRegReward();
                    }
                } else {
                    checkSignState();
                }
            }

        }, "GET").request("https://api.example/api/v2/reward/reg", null);
    }

    /**
     * 显示注册弹框
     */
    private void showRegDialog() {
        // The picture depends on login state. Logged-in users claim straight away; others are sent
        // to login with pendingWxLogin set, so the reward is claimed on return.
        try {
            if (activity.isFinishing()) {
                return;
            }
            // 新建对话框
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.fragment_reward_layout);
            dialog.setCancelable(false);
            ((ImageView) window.findViewById(R.id.image)).setImageResource(AppConfig.isLoggedIn? R.mipmap.zhuceshouxinCoupon : R.mipmap.shoudenglu);
            // 去领取
            window.findViewById(R.id.open).setOnClickListener(v -> {
                if (AppConfig.isLoggedIn) {
                    requestRegReward();
                    dialog.dismiss();
                } else {
                    pendingWxLogin = true;
                    startActivity(WxLoginActivity.class);
                    dialog.dismiss();
                    // 关闭前台弹框
                    AppConfig.dialogShowing = false;
                }
            });
            window.findViewById(R.id.dialog_close).setOnClickListener(v -> {
                dialog.dismiss();
                // Closing keeps the dialog flag raised and hands over to the sign-in check, which
                // manages it from there.
                checkSignState();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求注册奖励
     */
    private void requestRegReward() {
        // 获取注册奖励
        new HttpRequest(activity, new RequestCallback() {
            @Override
            public void onError() {
                AppConfig.dialogShowing = false;
            }

            @Override
            public void onFailure(ArrayMap<String, Object> data, Context context) {
                super.onFailure(data, context);
                AppConfig.dialogShowing = false;
            }

            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // 显示获得的红包
                showRegResultDialog(toText(data.get("coin")), toText(data.get("message")));
                // 获取用户信息
                checkUpdate();
            }
        }).request("https://api.example/api/v2/reward/reg", null);
    }

    /**
     * 显示注册结果对话框
     *
     * @param coin 金币奖励
     * @param message 消息
     */
    private void showRegResultDialog(String coin, String message) {
        // Shows the registration reward with "元" as the unit. Withdrawing ends the chain and opens
        // the withdrawal screen, while closing continues with the sign-in check.
        try {
            if (activity.isFinishing()) {
                return;
            }
            // 新建对话框
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.fragment_reg_reward_layout);
            dialog.setCancelable(false);
            // 金币奖励
            setWindowHtmlText(window, R.id.dialog_coin, coin);
            setWindowHtmlText(window, R.id.desc, message);
            window.findViewById(R.id.desc).setVisibility(View.VISIBLE);
            setWindowHtmlText(window, R.id.unit, "元");
            window.findViewById(R.id.go).setOnClickListener(view -> {
                dialog.dismiss();
                // 关闭全局对话框
                AppConfig.dialogShowing = false;
                startActivity(TiXianActivity.class);
            });
            window.findViewById(R.id.dialog_close).setOnClickListener(v -> {
                dialog.dismiss();
                // 检测签到状态 然后显示红包
                checkSignState();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测是否有雨露红包
     */
    final void refreshRedEnvelope() {
        // Nothing happens while logged out or while any dialog holds the flag; callers release the
        // flag first when they want this to run.
        if (!AppConfig.isLoggedIn || AppConfig.dialogShowing) {
            return;
        }
        // 获取红包数量
        new HttpRequest(activity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // 结束上一次的倒计时
                if (redEnvCountdown != null) {
                    redEnvCountdown.cancel();
                    redEnvCountdown = null;
                }
                TextView time = (TextView) findView(R.id.rain_time);
                findView(R.id.click).setVisibility(View.VISIBLE);
                // red_e 1 means an envelope is ready now; otherwise a "red_e_count" of 0 or below
                // means none are left today, and any other count starts the wait countdown.
                if (toInt(data.get("red_e")) == 1) {
                    time.setText("可领取");
                    findView(R.id.click).setOnClickListener(v -> {});
                    // 页面可见且没有其他弹框时才显示
                    if (!paused && !AppConfig.dialogShowing && !AppConfig.rainDialogShown) {
                        AppConfig.rainDialogShown = true;
                        AppConfig.dialogShowing = true;
                        Glide.with(activity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.mipmap.lingqujinbi).into((ImageView) findView(R.id.rainImg));
                        findView(R.id.rain).setVisibility(View.VISIBLE);
                        // Used only as a two-second delay: the animation plays, then the claim
                        // dialog opens with the remaining count in its hint.
                        new CountDownTimer(2000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                findView(R.id.rain).setVisibility(View.GONE);
                                showAdRewardDialog(toInt(data.get("red_e_show_ad")) == 1, "今日剩" + data.get("red_e_count") + "个红包", toInt(data.get("red_e_vdown")));
                            }
                        }.start();
                    }
                } else if (toInt(data.get("red_e_count")) <= 0) {
                    time.setText("明天再领");
                    findView(R.id.click).setOnClickListener(v -> AppUtils.showToast(activity, "明天再领"));
                } else {
                    // 开启倒计时
                    startRedEnvCountdown(toInt(data.get("red_e_time")));
                    // While waiting, tapping shows the care tip, which also displays the live
                    // countdown.
                    findView(R.id.click).setOnClickListener(v -> showCareTipDialog(toText(data.get("red_e_care_tip"))));
                }
            }
        }, "GET").request("https://api.example/api/v2/reward/rain", null);
    }

    /**
     * Counts down the given seconds on the home label and in the care-tip dialog if it is open. It
     * does nothing if a countdown already runs. At the end it restarts the dialog chain through
     * checkRegReward, which ends in refreshRedEnvelope.
     */
    private void startRedEnvCountdown(int second) {
        if (redEnvCountdown == null) {
            // 开启倒计时
            redEnvCountdown = new CountDownTimer(1000L * second, 1000) {

                @Override
                public void onTick(long l) {
                    setHtmlText(R.id.rain_time, AppUtils.formatTime((int) l + 1000));
                    if (careTipDialog != null) {
                        setWindowHtmlText(careTipDialog.getWindow(), R.id.time, AppUtils.formatTime((int) l + 1000));
                    }
                }

                @Override
                public void onFinish() {
                    if (redEnvCountdown != null) {
                        redEnvCountdown.cancel();
                        redEnvCountdown = null;
                    }
                    setHtmlText(R.id.rain_time, "");
                    checkRegReward();
                }
            }.start();
        }
    }

    /**
     * 显示看广告以领取雨露红包对话框
     *
     * @param withVideo 是否观看视频
     * @param hint 红包提示
     * @param vdown 为 1 时传给视频广告的标志
     */
    private void showAdRewardDialog(boolean withVideo, String hint, int vdown) {
        // Offers the rain envelope: with the video flag it plays reward video 3 through
        // AdCloseCallback, passing true when vdown is 1; otherwise it claims directly. Closing
        // reports "close=1" to the rain endpoint through RainCloseCallback.
        try {
            if (activity.isFinishing()) {
                return;
            }
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.fragment_reward_layout);
            dialog.setCancelable(false);
            setWindowHtmlText(window, R.id.desc, hint);
            window.findViewById(R.id.desc).setVisibility(View.VISIBLE);
            ImageView image = (ImageView) window.findViewById(R.id.image);
            image.setImageResource(R.mipmap.lingqujinbi2);
            window.findViewById(R.id.open).setOnClickListener(view -> {
                if (withVideo) {
                    RewardVideoManager.getInstance().showRewardVideo(activity, 3, "", new AdCloseCallback(HomeFragment.this, dialog), vdown == 1);
                } else {
                    requestRainReward(dialog);
                }
            });
            window.findViewById(R.id.dialog_close).setOnClickListener(view -> new HttpRequest(activity, new RainCloseCallback(HomeFragment.this, dialog)).request("https://api.example/api/v2/reward/rain", "close=1"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示视频奖励入口
     */
    private void refreshVideoDown() {
        // Redraws the video-reward entry from the "st" field: 0 opens the task tab for "id", 1
        // counts down "time" seconds and then asks again, 2 means come back tomorrow, and any
        // other value hides the entry.
        if (!AppConfig.isLoggedIn) {
            return;
        }
        // 获取视频奖励状态
        new HttpRequest(this.activity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                int id = toInt(data.get("id"));
                int state = toInt(data.get("st"));
                RelativeLayout videoDown = (RelativeLayout) findView(R.id.videoDown);
                setHtmlText(R.id.downText, data.get("text"));
                // 移除计时器
                if (videoCountdown != null) {
                    videoCountdown.cancel();
                    videoCountdown = null;
                }
                ImageView downImg = (ImageView) findView(R.id.downImg);
                RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                if (state == 0) {
                    // 可领取
                    Glide.with(activity).asGif().apply(requestOptions).load(R.mipmap.shipinqiangchi).into(downImg);
                    videoDown.setOnClickListener(v -> MainActivity.openTaskTab(id));
                    videoDown.setVisibility(View.VISIBLE);
                } else if (state == 1) {
                    // 倒计时中
                    Glide.with(activity).asGif().apply(requestOptions).load(R.mipmap.shipinqiangchi).into(downImg);
                    int time = toInt(data.get("time"));
                    videoDown.setOnClickListener(v -> AppUtils.showToast(activity, "倒计时结束再领"));
                    videoDown.setVisibility(View.VISIBLE);
                    // 开启倒计时
                    videoCountdown = new CountDownTimer(1000L * time, 1000) {
                        @Override
                        public void onTick(long t) {
                            setHtmlText(R.id.downText, AppUtils.formatTime((int) t + 1000));
                        }

                        @Override
                        public void onFinish() {
                            // Re-querying when the wait ends lets the server move the entry into
                            // the claimable state.
                            refreshVideoDown();
                        }
                    }.start();
                } else if (state == 2) {
                    // 明天
                    Glide.with(activity).asGif().apply(requestOptions).load(R.mipmap.shipinqiangchinoend).into(downImg);
                    videoDown.setOnClickListener(view -> AppUtils.showToast(activity, "明天再领"));
                    videoDown.setVisibility(View.VISIBLE);
                } else {
                    videoDown.setOnClickListener(view -> {});
                    videoDown.setVisibility(View.INVISIBLE);
                }
            }
        }, "GET").request("https://api.example/api/v3/videodown/state", null);
    }

    /**
     * Stops every float animation and the envelope and video countdowns so none of them touch
     * views after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (floatAnimations.size() > 0) {
                for (String key : floatAnimations.keySet()) {
                    // 结束循环动画
                    AnimationSet set = floatAnimations.get(key);
                    if (set != null) {
                        set.cancel();
                    }
                }
            }
            if (redEnvCountdown != null) {
                redEnvCountdown.cancel();
                redEnvCountdown = null;
            }
            if (videoCountdown != null) {
                videoCountdown.cancel();
                videoCountdown = null;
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

    /**
     * Clears pendingWxLogin when the user came back without logging in, so the registration dialog
     * shows again next time. It then reloads everything; reward dialogs also call this when they
     * close.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (pendingWxLogin && !AppConfig.isLoggedIn) {
            pendingWxLogin = false;
        }
        refreshAll();
    }

    /**
     * Order matters: user info is drawn first, then the dialog chain starts, then the cached step
     * data is drawn before the fresh request answers.
     */
    private void refreshAll() {
        onUserInfoUpdated(AppConfig.userInfo);
        checkUpdate();
        // 检测注册奖励
        checkRegReward();
        // 显示步数红包
        ArrayMap<String, Object> json = AppConfig.stepRedEnvData;
        if (json != null) {
            showStepRedEnvelopes(json);
        }
        // 获取步数红包信息
        refreshSteps();
        // Lucky bag, bubbles, one channel reload and the step upload only apply to logged-in
        // users.
        if (AppConfig.isLoggedIn) {
            // 显示福袋和气泡红包
            refreshPocketAndBubbles();
            // 获取新闻栏目
            if (!channelsLoaded) {
                loadChannels();
            }
            // 上传步数
            uploadSteps();
        }
        // 显示视频奖励
        refreshVideoDown();
    }

    /**
     * Reads the step counter, treating a missing counter or a read error as 0, and uploads nothing
     * unless the count is positive. A successful upload refreshes the step strip.
     */
    private void uploadSteps() {
        int steps = 0;
        try {
            if (AppConfig.stepCounter != null) {
                steps = AppConfig.stepCounter.getSteps();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (steps <= 0) {
            return;
        }
        // Epoch seconds are used both in the signature and as the "time" parameter.
        long time = System.currentTimeMillis() / 1000;
        // The signature hashes a fixed prefix followed by the time and the step count as text;
        // with time 100 and 5000 steps the hashed string ends in "1005000".
        new HttpRequest(activity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                refreshSteps();
            }
        }, "GET").request("https://api.example/api/v2/steps/sensor"
                + "?sign=" + AppUtils.hash("YOUR_SIGN_SALT" + time + steps)
                + "&time=" + time + "&footsteps=" + steps + "&step_counter=" + DeviceUtils.getStepCounterStatus(activity), null);

    }

    /**
     * 显示福袋和气泡红包
     */
    private void refreshPocketAndBubbles() {
        // 获取福袋
        new HttpRequest(activity, new RequestCallback() {
            // Three independent requests; each sets up only its own entry, so they may finish in
            // any order.
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // Status 0 means the bag is used up for today. Otherwise a positive "interval" in
                // seconds is shown as a countdown (multiplied by 1000 for formatTime), and 0 lets
                // the user open the bag.
                if (toInt(data.get("status")) == 0) {
                    setHtmlText(R.id.interval, "明天再领");
                    findView(R.id.pocket_button).setOnClickListener(view -> AppUtils.showToast(activity, "明天再领"));
                } else {
                    if (toInt(data.get("interval")) > 0) {
                        setHtmlText(R.id.interval, "看资讯 " + AppUtils.formatTime(toInt(data.get("interval")) * 1000));
                        findView(R.id.pocket_button).setOnClickListener(view -> showCountdownDialog(AppUtils.formatTime(toInt(data.get("interval")) * 1000)));
                    } else {
                        findView(R.id.pocket_button).setOnClickListener(view -> showPocketOpenAnimation());
                        setHtmlText(R.id.interval, "点击开启福袋");
                    }
                }
            }
        }, "GET").request("https://api.example/api/v2/reward/pocket", null);
        // 获取气泡红包
        new HttpRequest(activity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                RelativeLayout floatQiPaoHongBao = (RelativeLayout) findView(R.id.floatQiPaoHongBao);
                // A bubble is shown and floats only when its status is 1 and its interval has run
                // out; any other combination stops it, hides it and makes it inert.
                if (toInt(data.get("status")) == 1 && toInt(data.get("interval")) == 0) {
                    if (!floatAnimations.containsKey("qipao_hongbao_float")) {
                        // 开启循环动画
                        startFloatAnimation(floatQiPaoHongBao, "qipao_hongbao_float", 400);
                    }
                    floatQiPaoHongBao.setOnClickListener(view -> showBubbleDialog(1));
                    floatQiPaoHongBao.setVisibility(View.VISIBLE);
                } else {
                    if (floatAnimations.containsKey("qipao_hongbao_float")) {
                        floatQiPaoHongBao.setAnimation(null);
                        floatAnimations.remove("qipao_hongbao_float");
                    }
                    floatQiPaoHongBao.setOnClickListener(view -> {});
                    floatQiPaoHongBao.setVisibility(View.INVISIBLE);
                }
            }
        }, "GET").request("https://api.example/api/v2/reward/bubble", null);
        // 获取气泡红包二
        new HttpRequest(activity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                RelativeLayout floatQiPaoHongBaoTwo = (RelativeLayout) findView(R.id.floatQiPaoHongBaoTwo);
                if (toInt(data.get("status")) == 1 && toInt(data.get("interval")) == 0) {
                    if (!floatAnimations.containsKey("qipao_hongbao_float_two")) {
                        // 开启循环动画
                        startFloatAnimation(floatQiPaoHongBaoTwo, "qipao_hongbao_float_two", 350);
                    }
                    floatQiPaoHongBaoTwo.setOnClickListener(view -> showBubbleDialog(2));
                    floatQiPaoHongBaoTwo.setVisibility(View.VISIBLE);
                } else {
                    if (floatAnimations.containsKey("qipao_hongbao_float_two")) {
                        floatQiPaoHongBaoTwo.setAnimation(null);
                        floatAnimations.remove("qipao_hongbao_float_two");
                    }
                    floatQiPaoHongBaoTwo.setOnClickListener(view -> {});
                    floatQiPaoHongBaoTwo.setVisibility(View.INVISIBLE);
                }
            }
        }, "GET").request("https://api.example/api/v2/reward/bubble2", null);
    }

    /**
     * 显示福袋开启动画
     */
    private void showPocketOpenAnimation() {
        // Plays the bag-opening animation in a dialog that cannot be cancelled, and does nothing
        // if another dialog holds the flag. The reward is requested when the animation ends, and
        // then the dialog closes.
        try {
            if (activity.isFinishing()) {
                return;
            }
            if (AppConfig.dialogShowing) {
                return;
            }
            AppConfig.dialogShowing = true;
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.layout_pocket_open);
            dialog.setCancelable(false);
            LottieAnimationView lottieAnimationView = (LottieAnimationView) window.findViewById(R.id.lottieAnimationView);
            lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    requestPocketReward();
                    dialog.dismiss();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求福袋奖励。
     */
    private void requestPocketReward() {
        // 获取福袋
        new HttpRequest(activity, new RequestCallback() {
            // Closing the reward calls onResume, which redraws the bag with its new state; errors
            // and failures release the dialog flag.
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // 显示奖励
                RewardDialog.getInstance().show(activity, 0, toInt(data.get("coin")), 0, toInt(data.get("coupon")), "", "开启福袋", new RewardDialog.RewardDialogListener() {
                    @Override
                    public void onDismiss() {
                        // 重新获取福袋状态
                        onResume();
                    }
                });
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
        }).request("https://api.example/api/v2/reward/pocket", null);
    }

    /**
     * Shows how long until the bag can be opened; both buttons release the flag.
     */
    private void showCountdownDialog(String hint) {
        try {
            if (activity.isFinishing()) {
                return;
            }
            if (AppConfig.dialogShowing) {
                return;
            }
            AppConfig.dialogShowing = true;
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_fuchengbang);
            dialog.setCancelable(false);
            setWindowHtmlText(window, R.id.time, hint);
            window.findViewById(R.id.ok).setOnClickListener(view -> {
                dialog.dismiss();
                AppConfig.dialogShowing = false;
            });
            window.findViewById(R.id.dialog_close).setOnClickListener(view -> {
                dialog.dismiss();
                AppConfig.dialogShowing = false;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back first leaves the pinned news mode and reports the press as handled; otherwise it
     * returns false so the caller handles it.
     */
    @Override
    public boolean onBackPressed() {
        if (scrollY >= findView(R.id.tab).getTop()) {
            resetWebViewHeight();
            return true;
        }
        return false;
    }

    /**
     * 加载新闻栏目。
     */
    private void loadChannels() {
        // Marked loaded before the request returns, so refreshAll does not start a second load
        // while one is in flight.
        if (AppConfig.isLoggedIn) {
            channelsLoaded = true;
        }
        // 获取栏目列表
        new HttpRequest(activity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                // The list is read from "result" when that key exists, otherwise from "list".
                channels = (List<ArrayMap<String, Object>>) data.get(!data.containsKey("result") ? "list" : "result");
                // 加载地址
                webView.loadUrl(toText(channels.get(currentChannel).get("url")) + "&preferscolortheme=light");
                // 标签
                LinearLayout label = (LinearLayout) findView(R.id.label);
                label.removeAllViews();
                // 栏目
                LinearLayout channel = (LinearLayout) findView(R.id.channel);
                channel.removeAllViews();
                LinearLayout channelRow = null;
                int rowCount = 0;
                // Panel chips are a quarter of the screen minus 60 dp, so four fit per row with
                // their 6 dp side margins.
                int width = (activity.getWindowManager().getDefaultDisplay().getWidth() - AppUtils.dp2px(activity, 60)) / 4;
                // Each channel gets two views tagged with its index: a tab in the horizontal strip
                // and a chip in the pop-up panel.
                for (int i = 0; i < channels.size(); i++) {
                    // 标签
                    View labelView = View.inflate(activity, R.layout.layout_home_tab, null);
                    TextView textView = (TextView) labelView.findViewById(R.id.name);
                    textView.setText(toText(channels.get(i).get("title")));
                    textView.setTextSize(i == currentChannel ? 20: 16);
                    textView.setTextColor(Color.parseColor(i == currentChannel ? "#323232" : "#848484"));
                    // 底线
                    labelView.findViewById(R.id.line).setVisibility(i == currentChannel? View.VISIBLE : View.INVISIBLE);
                    // tag：栏目位置
                    labelView.setTag(i);
                    // Switching unhighlights the old tab and chip, updates currentChannel from the
                    // tag, highlights the new pair, and loads its URL. findViewWithTag matches the
                    // Integer tags by value.
                    labelView.setOnClickListener(v -> {
                        // 隐藏上一个底线
                        label.findViewWithTag(currentChannel).findViewById(R.id.line).setVisibility(View.INVISIBLE);
                        ((TextView) label.findViewWithTag(currentChannel).findViewById(R.id.name)).setTextSize(16);
                        ((TextView) label.findViewWithTag(currentChannel).findViewById(R.id.name)).setTextColor(Color.parseColor("#848484"));
                        // 取消上一个栏目悬浮标签的高亮
                        channel.findViewWithTag(currentChannel).setBackgroundResource(R.mipmap.muzhuang);
                        ((TextView) channel.findViewWithTag(currentChannel)).setTextColor(Color.parseColor("#313538"));
                        currentChannel = toInt(v.getTag());
                        // 显示底线
                        v.findViewById(R.id.line).setVisibility(View.VISIBLE);
                        ((TextView) v.findViewById(R.id.name)).setTextSize(20);
                        ((TextView) v.findViewById(R.id.name)).setTextColor(Color.parseColor("#323232"));
                        // 高亮当前栏目悬浮标签
                        channel.findViewWithTag(currentChannel).setBackgroundResource(R.mipmap.muzhuanghuang);
                        ((TextView) channel.findViewWithTag(currentChannel)).setTextColor(Color.parseColor("#ffffff"));
                        webView.loadUrl(toText(channels.get(currentChannel).get("url")) + "&preferscolortheme=light");
                    });
                    label.addView(labelView);
                    // 悬浮标签，每行 4 个
                    if (i % 4 == 0) {
                        // 新建一行
                        channelRow = new LinearLayout(activity);
                        channelRow.setOrientation(LinearLayout.HORIZONTAL);
                        // Rows are tagged "layout0", "layout1" and so on. rowCount has already
                        // been incremented for the row just created, so a chip that does not start
                        // a row goes into row rowCount − 1.
                        channelRow.setTag("layout" + rowCount);
                        // Example: index 5 is not a multiple of 4, and rowCount is 2 after rows
                        // for indexes 0 and 4, so the chip joins "layout1".
                        channel.addView(channelRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        rowCount++;
                    } else {
                        // 当前行
                        channelRow = (LinearLayout) channel.findViewWithTag("layout" + (rowCount - 1));
                    }
                    TextView channelView = new TextView(activity);
                    channelView.setText(toText(channels.get(i).get("title")));
                    channelView.setTextSize(14);
                    channelView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    channelView.setTextColor(Color.parseColor(i == currentChannel ? "#ffffff" : "#313538"));
                    channelView.setBackgroundResource(i == currentChannel ? R.mipmap.muzhuanghuang : R.mipmap.muzhuang);
                    channelView.setGravity(Gravity.CENTER);
                    // tag：栏目位置
                    channelView.setTag(i);
                    // Scrolls the tab strip so the chosen tab is in view, then clicks the tab to
                    // reuse its switch logic and closes the panel.
                    channelView.setOnClickListener(v -> {
                        View child = label.findViewWithTag(v.getTag());
                        // 点击之后自动滑动屏幕
                        HorizontalScrollView parent = (HorizontalScrollView) findView(R.id.horizontalScrollView);
                        // Example: strip width 1000, scrollX 0 and a tab ending at 1200 with width
                        // 200 scroll right by 1200 − 1000 + 200 = 400, one extra tab width past
                        // its edge.
                        if (parent.getWidth() + parent.getScrollX() < child.getRight()) {
                            parent.smoothScrollBy(child.getRight() - (parent.getWidth() + parent.getScrollX()) + child.getWidth(), 0);
                        }
                        if (parent.getScrollX() > child.getLeft()) {
                            parent.smoothScrollBy(child.getLeft() - parent.getScrollX() - child.getWidth(), 0);
                        }
                        label.findViewWithTag(v.getTag()).performClick();
                        // 隐藏面板
                        findView(R.id.pop).setVisibility(View.GONE);
                    });
                    LinearLayout.LayoutParams channelParams = new LinearLayout.LayoutParams(width, AppUtils.dp2px(activity, 43));
                    channelParams.leftMargin = AppUtils.dp2px(activity, 6);
                    channelParams.rightMargin = AppUtils.dp2px(activity, 6);
                    channelParams.topMargin = AppUtils.dp2px(activity, 6);
                    channelParams.bottomMargin = AppUtils.dp2px(activity, 6);
                    channelRow.addView(channelView, channelParams);
                }
            }
        }, "GET").request("https://api.example/api/v2/news/channels/android?catid=0", null);
    }

    /**
     * 显示注意事项对话框
     *
     * @param hint 提示
     */
    private void showCareTipDialog(String hint) {
        // Stored in careTipDialog so the running countdown can write into it. Both buttons release
        // the flag, clear the field and check the rain envelope again.
        try {
            if (activity.isFinishing()) {
                return;
            }
            AppConfig.dialogShowing = true;
            careTipDialog = new AlertDialog.Builder(activity).create();
            Window window = careTipDialog.getWindow();
            careTipDialog.show();
            window.setContentView(R.layout.dialog_care_tip);
            careTipDialog.setCancelable(false);
            setWindowHtmlText(window, R.id.tip, hint);
            window.findViewById(R.id.btn).setOnClickListener(v -> {
                AppConfig.dialogShowing = false;
                if (careTipDialog != null) {
                    careTipDialog.dismiss();
                    careTipDialog = null;
                }
                refreshRedEnvelope();
            });
            window.findViewById(R.id.dialog_close).setOnClickListener(v -> {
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
}
