/*
 * Runs a timed reading reward on top of a content feed inside a fragment. The fragment loads the
 * first feed channel into its own layout, and a background poll then finds the landing-page
 * activity the feed opens. When it finds it, the fragment adds a floating progress view there and
 * asks the server for the reward state. Each jump or scroll on that page starts a circular
 * progress ring; when the ring fills, the fragment claims a reward with the last ticket, shows it,
 * and re-arms the ring. All of this shares the timer flags and counters on the fragment, and
 * onExitLp resets them when the landing page closes.
 */
package com.yc.dyss.view.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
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
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.mobads.sdk.api.CPUWebAdRequestParam;
import com.baidu.mobads.sdk.api.CpuAdView;
import com.baidu.mobads.sdk.api.CpuChannelListManager;
import com.baidu.mobads.sdk.api.CpuChannelResponse;
import com.baidu.mobads.sdk.api.CpuLpFontSize;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.yc.dyss.R;
import com.yc.dyss.ad.RewardVideoManager;
import com.yc.dyss.config.AppConfig;
import com.yc.dyss.storage.LocalStore;
import com.yc.dyss.net.HttpRequest;
import com.yc.dyss.net.RequestCallback;
import com.yc.dyss.util.AppUtils;
import com.yc.dyss.fview.FloatingMagnetView;
import com.yc.dyss.fview.FloatingViewListener;
import com.yc.dyss.fview.FloatingViewManager;
import com.yc.dyss.fview.util.ScreenSizeHelper;
import com.yc.dyss.view.MainActivity;
import com.yc.dyss.view.WxLoginActivity;
import com.yc.dyss.view.custom.CircularProgressView;
import com.yc.dyss.view.custom.CustomApplication;
import com.yc.dyss.view.dialog.RewardDialog;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Static instance lets other screens reach the fragment that initView last ran on; getInstance
 * simply returns it, or null before that.
 */
public class SVideoSdkFragment extends BaseFragment {
    public static SVideoSdkFragment instance;

    /**
     * Created by initFloatingWindow; attachCustomView and loadVideoCoinState use it, so
     * initFloatingWindow must run first or attachCustomView fails inside its catch block.
     */
    private FloatingViewManager floatingManager;

    /**
     * Set true only when channels are requested while logged in, so onResume asks for them again
     * after a login.
     */
    private boolean cpuAdInited = false;
    /**
     * The landing-page activity found by timerMainInit; most reward methods return early while it
     * is null or finishing.
     */
    private Activity hostActivity;
    /**
     * Ring duration in seconds from the server; startTimer multiplies it by 1000, so 30 runs the
     * ring for 30000 ms.
     */
    private int timeSeconds = 0;
    /**
     * Ticket from the last state response, sent back when a reward is claimed.
     */
    private String ticket = "";
    /**
     * Starts blocked; only a loaded state, a finished reward or a failed claim clears it, and
     * startTimer sets it again each time it starts the ring.
     */
    private boolean timerBlocked = true;
    /**
     * Guards the ring's finish callback so one fill sends one claim until the response resets it.
     */
    private boolean done = false;
    /**
     * Reward status from the server; 1 stops the ring for the day, 2 hides the counter, -1 means
     * not loaded yet.
     */
    private int redStatus = -1;
    /**
     * Server "type"; 1 shows the hand icon and makes a tap open the balance dialog, any other
     * value shows the progress gif and opens the video dialog.
     */
    private int timerStep = 1;
    /**
     * True while the reward-video dialog has started a video; startTimer will not run while it is
     * set, and onExitLp clears it.
     */
    boolean opening = false;
    /**
     * Balance dialog kept in a field so later server responses can update its count and coin text
     * while it is showing.
     */
    private AlertDialog dialogVideoCoin;
    /**
     * Flips between 0 and 1 on each successful claim, so only every other claim restarts the ring
     * by itself.
     */
    private int restartToggle = 0;
    /**
     * Claims made since the last cap reset; compared with remindView to pause the ring.
     */
    private int totalView = 0;
    /**
     * Claims allowed before pausing, from "single_num"; 0 or less means no cap.
     */
    private int remindView=0;
    /**
     * Landing-page jumps counted while logged in, sent to the server when the page closes and
     * reset only when that report succeeds.
     */
    private int lastReport = 0;
    private String weblookCoin="0";
    private String weblookCount="0";
    /**
     * Poll timer from timerMainInit; onDestroy cancels it.
     */
    private Timer timer;
    /**
     * Coin sound; initSound loads it and each successful claim plays it unless it is already
     * playing.
     */
    private MediaPlayer mp = new MediaPlayer();
    /**
     * Set when the poll attaches to a landing page so it attaches only once per page; onExitLp
     * clears it for the next page.
     */
    private boolean loadActivity = false;
    private View weblookTipView;
    private FloatingMagnetView magnetView;

    public static SVideoSdkFragment getInstance() {
        if (instance != null) {
            return instance;
        } else {
            return null;
        }
    }
    /**
     * Builds the feed view for one channel and places it, centered, in the cpu_frame container.
     */
    private void loadCpuAd(int channelId) {
        // A per-install id is made once from a random UUID with dashes removed, cut to 16
        // characters and stored, so later loads send the same user id.
        LocalStore prefs = LocalStore.getInstance(activity);
        String outerId = prefs.get("outerId");
        if (TextUtils.isEmpty(outerId)) {
            outerId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            prefs.put("outerId", outerId);
        }
        CPUWebAdRequestParam adRequestParam = new CPUWebAdRequestParam.Builder().setLpFontSize(CpuLpFontSize.REGULAR)
                .setLpDarkMode(false).setCustomUserId(outerId).setSubChannelId("YOUR_SUB_CHANNEL_ID").build();
        CpuAdView cpuAdView = new CpuAdView(activity, "YOUR_BAIDU_APP_ID", channelId, adRequestParam,
                new CpuAdView.CpuAdViewInternalStatusListener() {
                    @Override
                    public void onAdClick() {

                    }

                    @Override
                    public void loadDataError(String message) {
                    }

                    @Override
                    public void onAdImpression(String url) {

                    }

                    @Override
                    public void onContentImpression(String url) {

                    }

                    @Override
                    public void onContentClick() {

                    }

                    // Leaving the landing page returns every timer field to its start value, stops
                    // the ring and drops hostActivity, so the next page starts clean.
                    @Override
                    public void onExitLp() {
                        timeSeconds=0;
                        ticket = "";
                        timerBlocked = true;
                        done = false;
                        redStatus = -1;
                        timerStep = 1;
                        opening = false;
                        restartToggle = 0;
                        totalView = 0;
                        remindView=0;
                        weblookCoin="0";
                        weblookCount="0";
                        loadActivity=false;
                        if(hostActivity!=null){
                            CircularProgressView progressView = (CircularProgressView) hostActivity.findViewById(R.id.progress_view);
                            progressView.stop();
                        }
                        hostActivity=null;

                        // report the number of pages opened on the landing page
                        if (AppConfig.isLoggedIn&& lastReport>0) {

                            new HttpRequest(activity, new RequestCallback() {
                                @Override
                                public void onSuccess(ArrayMap<String, Object> params) {

                                    lastReport=0;
                                }
                            }, "GET").request("https://api.service.example/api/v2/video/count?v=" + lastReport, null);
                        }
                    }

                    // Page events drive the ring: a jump counts toward the report and may reset
                    // the cap, while a scroll only tries to restart the ring.
                    @Override
                    public void onLpContentStatus(Map<String, Object> data) {
                        if (toText(data.get("act")).equals("jump")) {
                            if (hostActivity != null) {
                                if (AppConfig.isLoggedIn) {
                                    lastReport++;
                                }
                                // Once the cap is reached, a new jump resets totalView and hides
                                // the reward markers, which lets startTimer run again. For
                                // example, with remindView 5 and totalView 5, the count goes back
                                // to 0.
                                if (remindView > 0 && totalView >= remindView) {
                                    totalView = 0;
                                    hostActivity.findViewById(R.id.weblook_reward_cnt).setVisibility(View.GONE);
                                    hostActivity.findViewById(R.id.weblook_custom).setVisibility(View.GONE);
                                }
                                startTimer();
                            }
                        } else if (toText(data.get("act")).equals("scroll")) {
                            // No hostActivity check is needed here because startTimer does that
                            // check itself.
                            startTimer();
                        }
                    }
                });
        cpuAdView.requestData();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout container = (RelativeLayout) findView(R.id.cpu_frame);
        // A reload after logging in replaces the feed rather than stacking a second one.
        container.removeAllViews();
        container.addView(cpuAdView, lp);
        findView(R.id.cpu_frame).setVisibility(View.VISIBLE);
        AppUtils.hideLoading();
    }
    /**
     * Starts one ring run of timeSeconds; the repeated scroll events cannot restart a running
     * ring, because timerBlocked is set here and only cleared elsewhere.
     */
    final void startTimer(){

        // The timer runs only for a logged-in user, after a state load or reward has cleared
        // timerBlocked, while status is not 1 and no reward video is open.
        if (AppConfig.isLoggedIn&&!timerBlocked && redStatus != 1&& !opening) {
            // With remindView 5, the ring starts for totalView 0 through 4 and waits at 5 until a
            // jump resets the count.
            if (remindView <= 0 || totalView < remindView) {
                if (hostActivity!=null&&!hostActivity.isFinishing()&&hostActivity.findViewById(R.id.progress_view) != null) {
                    timerBlocked = true;
                    CircularProgressView progressView = (CircularProgressView) hostActivity.findViewById(R.id.progress_view);
                    progressView.setProgress(0);
                    // The ring goes from 0 to 100 over timeSeconds * 1000 ms, and its finish
                    // callback claims the reward.
                    progressView.start(100, timeSeconds * 1000, new CircularProgressView.ProgressFinishListener() {
                        @Override
                        public void onFinish() {
                            if (!done) {
                                done = true;
                                // Checks the fragment's own activity, not hostActivity;
                                // requestSVideoView checks hostActivity again.
                                if(!activity.isFinishing()) {
                                    requestSVideoView();
                                }
                            }
                        }
                    });
                }
            }

        }
    }
    /**
     * Adds the first-use tip overlay and the floating reward view to the landing-page activity,
     * and wires their clicks. Any exception is printed and ignored.
     */
    public void attachCustomView(Activity act) {
        try{
            if(act.isFinishing()) return;

            LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            weblookTipView = inflater.inflate(R.layout.weblook_fview, null, false);
            floatingManager.getContainer(act).addView(weblookTipView);
            LinearLayout tipPanel = (LinearLayout) weblookTipView.findViewById(R.id.weblook_tip_panel);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tipPanel.getLayoutParams();
            // Centers the 115 dp tip panel vertically. For example, a 2000 px screen at density 3
            // gives (2000 - 345) / 2 = 827 px.
            lp.topMargin = (ScreenSizeHelper.getScreenHeight(act) - AppUtils.dp2px(act, 115)) / 2;
            tipPanel.setLayoutParams(lp);
            // Tapping anywhere on the tip, its mask or its text restarts the ring, but only the
            // button closes the tip.
            weblookTipView.findViewById(R.id.weblook_tip_mask).setOnClickListener(view -> {
                startTimer();
            });
            weblookTipView.findViewById(R.id.weblook_tip_panel).setOnClickListener(view -> {
                startTimer();
            });
            weblookTipView.findViewById(R.id.tip).setOnClickListener(view -> {
                startTimer();
            });
            weblookTipView.findViewById(R.id.weblook_btn).setOnClickListener(view -> {
                startTimer();
                weblookTipView.findViewById(R.id.weblook_tip_panel).setVisibility(View.GONE);
                weblookTipView.findViewById(R.id.weblook_tip_mask).setVisibility(View.GONE);
                // Storing this flag means loadVideoCoinState skips the tip on later visits and
                // shows the floating view at once.
                LocalStore.getInstance(act).put("weblook_is_first", "1");
                floatingManager.setShowing(true);
            });
            floatingManager.attach();
            floatingManager.setListener(new FloatingViewListener() {
                @Override
                public void onClick(FloatingMagnetView magnetView) {
                    // Logged-in taps open a dialog chosen by timerStep; logged-out taps go to the
                    // login screen.
                    if(AppConfig.isLoggedIn) {
                        if (timerStep != 1) {
                            showVideoCoinOpen();
                        } else {
                            showVideoCoinBalance();
                        }
                    }else{
                        startActivity(WxLoginActivity.class);
                    }
                }

                @Override
                public void onMoved(int position, int top) {
                    // The drag position is saved so initFloatingWindow places the view there next
                    // time.
                    LocalStore.getInstance(act).put("video_fview_top",toText(top));
                }
            });
            magnetView = floatingManager.getMagnetView();
            // Empty listeners make these views clickable, so their taps do not reach the floating
            // view's own click handler.
            magnetView.findViewById(R.id.weblook_reward_cnt).setOnClickListener(view -> {});
            magnetView.findViewById(R.id.weblook_custom).setOnClickListener(view -> {});
            magnetView.findViewById(R.id.point_tip).setOnClickListener(view -> {
                if(!AppConfig.isLoggedIn) {
                    startActivity(WxLoginActivity.class);
                }
            });
            // A logged-out user sees a login label on point_tip; updateViewType replaces it after
            // the state loads.
            if(!AppConfig.isLoggedIn){
                ((TextView) magnetView.findViewById(R.id.point_tip)).setText("登录领金币");
                magnetView.findViewById(R.id.point_tip).setVisibility(View.VISIBLE);
                magnetView.findViewById(R.id.point_tip).setBackgroundColor(0);
                magnetView.findViewById(R.id.point_tip).setBackgroundResource(R.mipmap.orangebtn);
            }

            // The three gifs are cached on disk as decoded resources, so later attaches load them
            // without decoding again.
            Glide.with(act)
                    .asGif()
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .load(R.mipmap.progress_gif)
                    .into((ImageView) magnetView.findViewById(R.id.progress_panel));

            Glide.with(act)
                    .asGif()
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .load(R.mipmap.weblook_custom)
                    .into((ImageView) magnetView.findViewById(R.id.weblook_reward_cnt));

            Glide.with(act)
                    .asGif()
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .load(R.mipmap.openredgif)
                    .into((ImageView) magnetView.findViewById(R.id.open_red_gif));


        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Applies a state or claim response to the floating view and stores type, status, time and
     * ticket for the timer.
     */
    private void updateViewType(ArrayMap<String, Object> params){
        if(hostActivity==null||hostActivity.isFinishing())return;
        timerStep=toInt(params.get("type"));
        if(timerStep==1){
            hostActivity.findViewById(R.id.progress_panel).setVisibility(View.GONE);
            hostActivity.findViewById(R.id.progress_hand).setVisibility(View.VISIBLE);
            hostActivity.findViewById(R.id.open_red_gif).setVisibility(View.INVISIBLE);
        }else{
            hostActivity.findViewById(R.id.progress_panel).setVisibility(View.VISIBLE);
            hostActivity.findViewById(R.id.progress_hand).setVisibility(View.GONE);
            // The open-envelope gif shows only until point_tip_first is stored, which
            // requestRedEnvelope does after the first envelope.
            if(AppUtils.isEmpty(LocalStore.getInstance(hostActivity).get("point_tip_first"))){
                hostActivity.findViewById(R.id.open_red_gif).setVisibility(View.VISIBLE);
            }else {
                hostActivity.findViewById(R.id.open_red_gif).setVisibility(View.INVISIBLE);
            }
        }
        redStatus=toInt(params.get("status"));
        // Status 1 shows the day-end label and leaves time and ticket unchanged; startTimer then
        // refuses to run.
        if(redStatus ==1) {
            hostActivity.findViewById(R.id.weblook_tip_cnt).setVisibility(View.INVISIBLE);
            ((TextView) hostActivity.findViewById(R.id.point_tip)).setText("明天再领");
            hostActivity.findViewById(R.id.point_tip).setBackgroundColor(0);
            hostActivity.findViewById(R.id.point_tip).setBackgroundResource(R.mipmap.orangebtn);

            ((ImageView) hostActivity.findViewById(R.id.progress_hand)).setImageResource(R.mipmap.progress_bg);
        }else {
            // Time and ticket change only when the response has them, so a response without them
            // keeps the values from before.
            if (params.containsKey("time"))
                timeSeconds = toInt(params.get("time"));
            if(params.containsKey("ticket"))
                ticket = toText(params.get("ticket"));
            if(redStatus == 2) {
                hostActivity.findViewById(R.id.weblook_tip_cnt).setVisibility(View.INVISIBLE);
            }else {
                // Shows progress as count over target, for example "3/10".
                setActivityHtmlText(hostActivity, R.id.weblook_reward_count, params.get("count") + "/" + params.get("target"));
                hostActivity.findViewById(R.id.weblook_tip_cnt).setVisibility(View.VISIBLE);
            }
            ((TextView) hostActivity.findViewById(R.id.point_tip)).setText("");
            hostActivity.findViewById(R.id.point_tip).setBackgroundColor(Color.parseColor("#00000000"));
            hostActivity.findViewById(R.id.point_tip).setBackgroundResource(0);
            ((ImageView) hostActivity.findViewById(R.id.progress_hand)).setImageResource(R.mipmap.progress_bg_0);

        }
    }
    /**
     * Restarts the scale animation on the coin label; clearAnimation first lets a new claim replay
     * it even if the last one is still running.
     */
    private void playReward(){
        if(hostActivity==null||hostActivity.isFinishing()) return;
        View rewardTip=hostActivity.findViewById(R.id.weblook_add_cnt);
        Animation animation = AnimationUtils.loadAnimation(hostActivity, R.anim.scale_anim);
        rewardTip.clearAnimation();
        rewardTip.startAnimation(animation);
        rewardTip.setVisibility(View.VISIBLE);

    }
    /**
     * Claims the reward for a full ring with the current ticket.
     */
    private void requestSVideoView(){
        if(hostActivity==null||hostActivity.isFinishing()) return;

        new HttpRequest(hostActivity, new RequestCallback() {
            @Override
            public void onFailure(ArrayMap<String, Object> map, Context context) {
                super.onFailure(map, context);
                done=false;
                timerBlocked=false;
                loadVideoCoinState();
            }
            @Override
            public void onError() {
                done=false;
                timerBlocked=false;
                loadVideoCoinState();
            }
            @Override
            public void onSuccess(ArrayMap<String, Object> params) {
                if(hostActivity==null||hostActivity.isFinishing()) return;
                // Counts the claim toward the cap and clears done so the next ring fill can claim
                // again.
                totalView++;
                done = false;
                weblookCoin=toText(params.get("today_video_coin"));
                weblookCount=toText(params.get("today_video_total"));
                if(dialogVideoCoin!=null&&dialogVideoCoin.isShowing()) {
                    setWindowHtmlText(dialogVideoCoin.getWindow(), R.id.count, weblookCount);
                    setWindowHtmlText(dialogVideoCoin.getWindow(), R.id.weblook_success_title, "+" + weblookCoin);
                }
                setActivityHtmlText(hostActivity, R.id.weblook_add_cnt,"金币+"+params.get("reward"));
                if(!mp.isPlaying()){
                    mp.start();
                }
                playReward();
                // Keeps the coin label up for 2 seconds, then applies the response and re-arms the
                // ring.
                new CountDownTimer(2000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }
                    @Override
                    public void onFinish() {
                        if(hostActivity==null||hostActivity.isFinishing()) return;
                        hostActivity.findViewById(R.id.weblook_add_cnt).setVisibility(View.INVISIBLE);
                        updateViewType(params);
                        // Must be cleared before startTimer, which does nothing while timerBlocked
                        // is true.
                        timerBlocked=false;
                        ((CircularProgressView)hostActivity.findViewById(R.id.progress_view)).setProgress(0);
                        // Trace: the first claim finds 0, sets it to 1 and restarts the ring; the
                        // second finds 1, sets it to 0 and waits for a jump or scroll; the third
                        // restarts again.
                        if(restartToggle==0) {
                            restartToggle ++;
                            startTimer();
                        }else{
                            restartToggle=0;
                        }
                        // When the cap is reached the reward markers appear, and startTimer stays
                        // idle until a jump resets totalView.
                        if(redStatus !=1){
                            if(remindView>0&&totalView>=remindView){
                                hostActivity.findViewById(R.id.weblook_reward_cnt).setVisibility(View.VISIBLE);
                                hostActivity.findViewById(R.id.weblook_custom).setVisibility(View.VISIBLE);

                            }
                        }
                    }
                }.start();
            }
        }, "GET").request("https://api.service.example/api/v2/video/coin?ticket=" + ticket, null);

    }

    /**
     * Sets the lucky-bag button on the fragment from the server: done for today, still waiting, or
     * ready to open.
     */
    private void loadUserType(){
        new HttpRequest(activity, new RequestCallback() {

            @Override
            public void onSuccess(ArrayMap<String, Object> params) {
                // Status 0 means no bag is left today; the button then only shows a toast.
                if (toInt(params.get("status")) == 0) {
                    setHtmlText(R.id.fanli_view_time, "明天再领");
                    findView(R.id.fanli_view_bg).setOnClickListener(view -> {
                       AppUtils.showToast(activity, "明天再领");
                    });
                } else if (toInt(params.get("interval")) > 0) {
                    // interval is in seconds and formatTime takes milliseconds, e.g. 90
                    // becomes 90000.
                    setHtmlText(R.id.fanli_view_time, "看资讯 " + AppUtils.formatTime(toInt(params.get("interval"))*1000));
                    findView(R.id.fanli_view_bg).setOnClickListener(view -> {
                        showWaiting(AppUtils.formatTime(toInt(params.get("interval"))*1000));
                    });
                } else {
                    findView(R.id.fanli_view_bg).setOnClickListener(view -> {
                        showOpenTip();
                    });
                    setHtmlText(R.id.fanli_view_time, "点击开启福袋");
                }
            }
        }, "GET").request("https://api.service.example/api/v2/reward/pocket",null);

    }
    /**
     * Shows the envelope animation; when it ends, the bag is claimed and the dialog closes.
     */
    private void showOpenTip(){
        try{
            if(activity.isFinishing()) return;

            // AppConfig.dialogShowing is a shared flag that keeps a second reward dialog from
            // opening on top of this one.
            if(AppConfig.dialogShowing) return;
            AppConfig.dialogShowing = true;
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_open_reward_tip);
            dialog.setCancelable(false);
            LottieAnimationView lottieAnimationView=window.findViewById(R.id.envelope);
            // Only the animation end matters; the other callbacks are left empty.
            lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    showReward();
                    dialog.dismiss();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }
    /**
     * Claims the bag and shows the coin and coupon amounts it returns.
     */
    private void showReward(){
        new HttpRequest(activity, new RequestCallback() {

            @Override
            public void onError() {
                // Error and failure release the shared dialog flag so the button can be tapped
                // again.
                AppConfig.dialogShowing = false;
            }
            @Override
            public void onFailure(ArrayMap<String, Object> params, Context context) {
                super.onFailure(params, context);
                AppConfig.dialogShowing = false;
            }
            @Override
            public void onSuccess(ArrayMap<String, Object> params) {
                RewardDialog.getInstance().show(activity,0,toInt(params.get("coin")),0,toInt(params.get("coupon")),"","开启福袋",new RewardDialog.RewardDialogListener() {
                    @Override
                    public void onDismiss() {
                        // Calling onResume when the reward dialog closes reloads the bag state, so
                        // the button shows the next wait time.
                        onResume();
                    }
                });
            }
        }).request("https://api.service.example/api/v2/reward/pocket",null);

    }
    /**
     * Shows how long until the next bag; both buttons close the dialog and release the shared
     * flag.
     */
    private void showWaiting(String time){
        try{
            if(activity.isFinishing()) return;

            if(AppConfig.dialogShowing) return;
            AppConfig.dialogShowing = true;
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_reward_waiting);
            dialog.setCancelable(false);
            setWindowHtmlText(window, R.id.time, time);
            window.findViewById(R.id.ok).setOnClickListener(view -> {
                dialog.dismiss();
                AppConfig.dialogShowing = false;
            });
            window.findViewById(R.id.p_close).setOnClickListener(view -> {
                dialog.dismiss();
                AppConfig.dialogShowing = false;
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Claims the red envelope, updates the floating view from the response and shows the reward;
     * the passed dialog, if there is one, is closed first.
     */
    final void requestRedEnvelope(AlertDialog dialog){
        if(hostActivity==null||hostActivity.isFinishing()) return;
        new HttpRequest(hostActivity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> params) {
                if(dialog!=null)
                    dialog.dismiss();
                updateViewType(params);
                RewardDialog.getInstance().show(hostActivity,0,toInt(params.get("reward")),0,toInt(params.get("coupon")),"","",new RewardDialog.RewardDialogListener() {
                    @Override
                    public void onDismiss() {
                        onResume();
                    }
                });
                // Marks the first envelope as taken so updateViewType hides the open-envelope gif
                // from now on.
                LocalStore.getInstance(hostActivity).put("point_tip_first","1");
            }
        }, "GET").request("https://api.service.example/api/v2/video/redenv",null);
    }
    // waits for the ad landing page activity and attaches the floating reward view to it
    private void timerMainInit(){
        // Starts the poll only once per fragment, and not while a landing page is already
        // attached.
        if(timer!=null||hostActivity!=null) return;
        timer = new Timer();
        // Checks every 500 ms, after a first 500 ms delay, for a current activity whose local
        // class name contains "AppActivity".
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Activity act=CustomApplication.getActivity();
                if(act.getLocalClassName().contains("AppActivity")&&!loadActivity){
                    loadActivity=true;
                    hostActivity=act;
                    // The poll runs on a timer thread, so view work is posted to the activity's UI
                    // thread.
                    act.runOnUiThread(()->{
                        attachCustomView(act);
                        loadVideoCoinState();
                    });
                }
            }
        }, 500,500);
    }
    /**
     * Offers a reward video to a user whose type is not 1; opening sets the opening flag so the
     * ring stays stopped while it plays.
     */
    private void showVideoCoinOpen(){
        try{
            if(hostActivity==null||hostActivity.isFinishing()) return;

            AlertDialog dialog = new AlertDialog.Builder(hostActivity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_video_coin_open);
            dialog.setCancelable(false);
            window.findViewById(R.id.p_close).setOnClickListener(view -> dialog.dismiss());
            ImageView icon=window.findViewById(R.id.weblook_go_icon);
            icon.setImageResource(R.mipmap.weblook_go_tip);
            window.findViewById(R.id.open).setOnClickListener(view -> {
                opening = true;
                // Passes the dialog to TaskDialogListener along with the fragment.
                RewardVideoManager.getInstance().showRewardVideo(hostActivity, 7,"",new TaskDialogListener(this,dialog));

            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Shows today's video count and coins with the usage rules; the dialog is kept in
     * dialogVideoCoin so claims and state loads can update it live.
     */
    private void showVideoCoinBalance(){
        try{
            if(hostActivity ==null||hostActivity.isFinishing()) return;

            dialogVideoCoin = new AlertDialog.Builder( hostActivity).create();
            Window window = dialogVideoCoin.getWindow();
            dialogVideoCoin.show();
            // The layout is set through the dialog here, but later lookups go through the same
            // window.
            dialogVideoCoin.setContentView(R.layout.dialog_video_coin_balance);
            dialogVideoCoin.setCancelable(false);
            setWindowHtmlText(window,R.id.title,"刷视频领金币");
            setWindowHtmlText(window,R.id.count,weblookCount);
            setWindowHtmlText(window,R.id.weblook_success_title,"+"+weblookCoin);
            setWindowHtmlText(window,R.id.message,"1.点击进入任意资讯或视频，<font color='#323232'>进度条即可转动</font>；<br/>2.当进度条转满一圈时，可自动领取奖励；<br/>3.当进度条停止转动时，<font color='#323232'>向上滑动页面或换一篇可继续转动。</font>");
            window.findViewById(R.id.p_close).setOnClickListener(view -> {
                if(dialogVideoCoin !=null)
                dialogVideoCoin.dismiss();
            });
            window.findViewById(R.id.ok).setOnClickListener(view -> {
                if(dialogVideoCoin !=null)
                dialogVideoCoin.dismiss();
            });
            // The token icon pulses with a linear scale animation while the dialog is open.
            Animation anim = AnimationUtils.loadAnimation( hostActivity, R.anim.scale_anim2);
            anim.setInterpolator(new LinearInterpolator());
            window.findViewById(R.id.weblook_token_icon).startAnimation(anim);
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }
    /**
     * Requests the channel list and loads the first channel; an empty list or an error leaves the
     * feed area as it is.
     */
    private void loadCpuChannels(){
        if (AppConfig.isLoggedIn) {
            cpuAdInited=true;
        }
        new CpuChannelListManager(activity, new CpuChannelListManager.CpuChannelListListener() {
            @Override
            public void onChannelListLoaded(List<CpuChannelResponse> list) {
                if (list != null && list.size() > 0) {
                    loadCpuAd(list.get(0).getChannelId());
                }
            }

            @Override
            public void onChannelListError(String message, int code) {

            }
        }).loadChannelList("YOUR_BAIDU_APP_ID","YOUR_SUB_CHANNEL_ID");
    }
    /**
     * Loads the coin sound from assets into the shared player once; if this fails, the error is
     * printed and the player is left unprepared.
     */
    private void initSound(){
        try {
            AssetFileDescriptor assetFileDescriptor=  getActivity().getAssets().openFd("jinbi.wav");
            mp.setDataSource(assetFileDescriptor.getFileDescriptor(),
                    assetFileDescriptor.getStartOffset(),
                    assetFileDescriptor.getLength());
            // The descriptor can be closed after setDataSource, before prepare.
            assetFileDescriptor.close();
            mp.prepare();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sdk_video;
    }

    /**
     * Sizes the status-bar spacer, wires the back button, then starts the feed, the sound and the
     * landing-page poll.
     */
    @Override
    public void initView(View view) {
        setImmersiveStatusBar(true);
        instance = this;
        TextView baseView = (TextView) findView(R.id.status_view);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) baseView.getLayoutParams();
        lp.height = getStatusBarHeight();
        baseView.setLayoutParams(lp);
        findView(R.id.btn_back).setOnClickListener(v -> {
           MainActivity.openVideoTab(1);
        });
        loadCpuChannels();
        initSound();
        timerMainInit();
    }
    /**
     * Loads today's reward state for the attached landing page, applies it, and starts the ring.
     */
    public void loadVideoCoinState(){
        if(!AppConfig.isLoggedIn||hostActivity==null||hostActivity.isFinishing()) return;
        new HttpRequest(hostActivity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> params) {
                if(hostActivity==null||hostActivity.isFinishing()) return;

                // A response without "single_num" sets the cap to 0, which turns the claim limit
                // off.
                remindView=params.containsKey("single_num")?toInt(params.get("single_num")):0;
                weblookCoin=toText(params.get("today_video_coin"));
                weblookCount=toText(params.get("today_video_total"));
                if(dialogVideoCoin!=null&&dialogVideoCoin.isShowing()) {
                    setWindowHtmlText(dialogVideoCoin.getWindow(), R.id.count, weblookCount);
                    setWindowHtmlText(dialogVideoCoin.getWindow(), R.id.weblook_success_title, "+" + weblookCoin);
                }
                updateViewType(params);
                // Cleared after updateViewType so that startTimer can see the new time and status.
                timerBlocked = false;
                if(hostActivity.findViewById(R.id.progress_view) != null) {
                    ((CircularProgressView) hostActivity.findViewById(R.id.progress_view)).setProgress(0);
                }
                startTimer();
                if(weblookTipView != null)
                    setViewHtmlText(weblookTipView, R.id.tip, params.get("tip"));
                // On the first visit the tip overlay is shown and the floating view stays hidden
                // until the tip button is tapped.
                if(AppUtils.isEmpty(LocalStore.getInstance(hostActivity).get("weblook_is_first"))) {
                    if(weblookTipView != null) {
                        weblookTipView.findViewById(R.id.weblook_tip_panel).setVisibility(View.VISIBLE);
                        weblookTipView.findViewById(R.id.weblook_tip_mask).setVisibility(View.VISIBLE);
                    }
                    if(floatingManager!=null) {
                        floatingManager.setShowing(false);
                    }
                }else{
                    if(floatingManager!=null) {
                        floatingManager.setShowing(true);
                    }
                }


            }
        }, "GET").request( "https://api.service.example/api/v2/video/coin", null);

    }

    /**
     * Stops the landing-page poll and releases the sound player when the fragment is destroyed.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        if(timer!=null) {
            timer.cancel();
            timer=null;
        }
        if(mp!=null) {
            mp.stop();
            mp.release();
        }
    }

    /**
     * Each return to the fragment retries the feed after a login and refreshes the lucky-bag
     * button.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AppConfig.isLoggedIn) {
            if(!cpuAdInited) {
                loadCpuChannels();
            }
        }
        // With no access token, the bag button shows a login prompt and leads to the login screen.
        if(AppConfig.accessToken==null){
            setHtmlText(R.id.fanli_view_time, "看资讯 开福袋");
            findView(R.id.fanli_view_bg).setOnClickListener(view -> {
                startActivity(WxLoginActivity.class);
            });
        }
        if(AppConfig.isLoggedIn) {
            loadUserType();
        }
    }

    public FloatingViewManager getFloatingManager() {
        return floatingManager;
    }

    /**
     * Configures the floating view manager before any landing page is attached; its saved drag
     * position is reused when one exists.
     */
    public void initFloatingWindow(Activity act){
        try{
            if(act.isFinishing()) return;
            floatingManager = new FloatingViewManager();
            floatingManager.setLayout(R.layout.floating_website);
            floatingManager.setEdgeMargin(AppUtils.dp2px(activity,48));
            floatingManager.setMagnetEnabled(true);
            floatingManager.setShowing(false);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.RIGHT;
            String lastTop= LocalStore.getInstance(act).get("video_fview_top");
            if(AppUtils.isEmpty(lastTop)){
                // The first placement centers a 126 dp view and lifts it by 27 dp. For example, a
                // 2000 px screen at density 3 gives (2000 - 378) / 2 - 81 = 730 px, which is then
                // stored.
                lp.topMargin = (ScreenSizeHelper.getScreenHeight(act) - AppUtils.dp2px(activity,126)) / 2
                        -AppUtils.dp2px(activity,27);
                LocalStore.getInstance(act).put("video_fview_top",toText(lp.topMargin));
            }else{
                lp.topMargin = toInt(lastTop);
            }
            floatingManager.setLayoutParams(lp);
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }
}
