/*
 * Drives the earning tab: a server-fed task list, a row of barrier rewards, and several reward
 * flows run from dialogs. onResume first repaints from the responses cached in AppConfig, then
 * refetches barriers and tasks, so each claim ends by reloading the screen. The download-and-trial
 * tasks share static state with TaskDialogCallback. An install broadcast records the package and a
 * time baseline, the user launches that app from a countdown dialog, and on return onResume
 * reports the elapsed play time until the server answers with a reward. Task 27 keeps its own
 * instance fields for a separate video, install and trial cycle.
 */
package com.yc.dyss.view.fragment;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fendasz.moku.planet.entity.MokuOptions;
import com.fendasz.moku.planet.helper.MokuHelper;
import com.yc.dyss.R;
import com.yc.dyss.ad.RewardVideoManager;
import com.yc.dyss.config.AppConfig;
import com.yc.dyss.storage.LocalStore;
import com.yc.dyss.net.HttpRequest;
import com.yc.dyss.net.RequestCallback;
import com.yc.dyss.util.AppUtils;
import com.yc.dyss.utils.CalendarUtils;
import com.yc.dyss.view.MainActivity;
import com.yc.dyss.view.WxLoginActivity;
import com.yc.dyss.view.activity.CsjNewsActivity;
import com.yc.dyss.view.activity.DetailActivity;
import com.yc.dyss.view.activity.QianDaoActivity;
import com.yc.dyss.view.activity.SettingPhoneActivity;
import com.yc.dyss.view.activity.TiXianActivity;
import com.yc.dyss.view.activity.VideoActivity;
import com.yc.dyss.view.activity.WaiMaiActivity;
import com.yc.dyss.view.activity.WebDouYinActivity;
import com.yc.dyss.view.activity.ZhuanPanActivity;
import com.yc.dyss.view.activity.bdnews.BdNewsCustomListActivity;
import com.yc.dyss.view.activity.bdnews.BdNewsListActivity;
import com.yc.dyss.view.dialog.ShareDialog;
import com.yc.dyss.view.dialog.RewardDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;

@SuppressLint("ValidFragment")
public class TaskFragment extends BaseFragment {
    /**
     * Registered outside this class. It is unregistered and nulled by itself on the first install,
     * by TaskDialogCallback's close button and in onDestroy, so null means none is registered.
     */
    PackageAddedReceiver packageAddedReceiver;
    /**
     * The trial-task fields are static, so every instance of this fragment and TaskDialogCallback
     * read and reset the same values.
     */
    static String downloadTicket = "";
    static String installedPackage = "";
    /**
     * Set by loadTaskDetail; the value 31 switches timing from app foreground time to wall clock.
     */
    static int taskId = 0;
    /**
     * For task 31 this is a wall-clock start in millis. For other ids it is the installed app's
     * aggregate foreground millis at install, the baseline that reportTaskProgress subtracts.
     */
    static long taskStartTime;
    /**
     * Task 31 only: each session's millis are added here, and the running total is what gets
     * reported.
     */
    static long accumulatedPlayTime;
    /**
     * One-shot flag. It is set when the user is sent to the installed app, or on pause for task
     * 30, and the next reportTaskProgress consumes it.
     */
    static private boolean awaitingAppReturn;
    /**
     * The single countdown dialog; while it is non-null, showInstallCountdown updates its text
     * instead of opening another.
     */
    AlertDialog taskDialog;

    /**
     * -1 means no task opens automatically; initView acts on any value above it.
     */
    private int initialTaskId = -1;

    /**
     * The system recreates fragments through the no-argument constructor, in which case
     * initialTaskId stays -1 and no task opens.
     */
    public TaskFragment(int id) {
        initialTaskId = id;
    }

    public TaskFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_task;
    }

    @Override
    protected void initView(View view) {
        // Under the immersive status bar, a spacer view gets the bar's height so the content
        // starts below it.
        setImmersiveStatusBar(true);
        TextView statusBar = (TextView) findView(R.id.status_bar);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusBar.getLayoutParams();
        params.height = getStatusBarHeight();
        statusBar.setLayoutParams(params);

        findView(R.id.cash_btn).setOnClickListener(v -> {
            startActivity(AppConfig.isLoggedIn ? TiXianActivity.class : WxLoginActivity.class);
        });
        findView(R.id.sp_btn).setOnClickListener(v -> {
            if (AppConfig.isLoggedIn) {
                Intent intent = new Intent(activity, DetailActivity.class);
                intent.putExtra("act", "suipian");
                startActivity(intent);
            } else {
                startActivity(WxLoginActivity.class);
            }
        });
        // Opening with a task id goes straight to that task: 27 to the video dialog, 30 and 31 to
        // the trial detail, and any other id to the v2 video-download dialog built from its index
        // response.
        if (initialTaskId > -1) {
            if (initialTaskId == 27)
                showVideoRewardDialog();
            else if (initialTaskId == 30 || initialTaskId == 31)
                loadTaskDetail(initialTaskId);
            else {
                new HttpRequest(activity, new RequestCallback() {
                    @Override
                    public void onSuccess(ArrayMap<String, Object> response) {
                        showTaskDialog(initialTaskId, response);
                    }
                }, "GET").request("https://api.reward-app.example/api/v2/videodown/index?id=" + initialTaskId, null);
            }
        }
    }

    /**
     * Used by the task 27 flow; finishAdTask registers it once a click ticket arrives. The data
     * string has the form package:name, so the part after the colon is the package. The receiver
     * unregisters itself, so only the first install after the click becomes targetPackage and is
     * reported.
     */
    public class InstallBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getDataString().split(":")[1];
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                targetPackage = packageName;
                new HttpRequest(activity, null, "GET").request("https://api.reward-app.example/api/v2/videodown2/down?id=27", null);
                if (installReceiver != null) {
                    activity.unregisterReceiver(installReceiver);
                    installReceiver = null;
                }
            }
        }
    }

    /**
     * Task 27 state. ticketReady is true once a click ticket has been fetched during the current
     * video, claimTicket holds that ticket, and targetPackage is the app installed after the
     * click.
     */
    private boolean ticketReady = false;
    private String targetPackage = "";
    private String claimTicket = "";
    /**
     * pendingEndTask and endTicket pair a trial launch with its end report; openTargetApp sets
     * both.
     */
    private boolean pendingEndTask = false;
    private String endTicket = "";
    private InstallBroadcastReceiver installReceiver;
    /** The row cooldowns of the list now shown; a redrawn list or destroying the tab cancels them. */
    private final ArrayList<CountDownTimer> rowTimers = new ArrayList<>();

    /**
     * Runs the task 27 cycle. All its state is reset, a reward video is shown, and an index
     * request goes out at the same time. A click inside the video fetches the click ticket and
     * starts watching for installs. Finishing the video claims with that ticket only if one was
     * fetched; otherwise the user is told to follow the steps.
     */
    private void finishAdTask(AlertDialog download_dialog) {
        ticketReady = false;
        claimTicket = "";
        targetPackage = "";
        RewardVideoManager.getInstance().showRewardVideo(activity, 25, "", new RewardVideoManager.RewardListener() {
            @Override
            public void onComplete() {
                if (ticketReady) {
                    ticketReady = false;
                    if (installReceiver != null) {
                        activity.unregisterReceiver(installReceiver);
                        installReceiver = null;
                    }
                    // The claim is sent only after a click ticket. A response without budget_coin
                    // pays out at once. With budget_coin, the trial dialog asks the user to play
                    // the installed app before the held-back amounts are paid.
                    new HttpRequest(activity, new RequestCallback() {
                        @Override
                        public void onSuccess(ArrayMap<String, Object> response) {
                            download_dialog.dismiss();
                            if (!response.containsKey("budget_coin")) {
                                targetPackage = "";
                                RewardDialog.getInstance().show(activity, 0, toInt(response.get("coin")), 0, toInt(response.get("coupon")), "", "", new RewardDialog.RewardDialogListener() {
                                    @Override
                                    public void onDismiss() {
                                        onResume();
                                    }
                                });
                            } else {
                                showTrialRewardDialog(toInt(response.get("coin")), toInt(response.get("coupon")), toInt(response.get("budget_coin")), toInt(response.get("budget_coupon")), toInt(response.get("time")));
                            }
                        }
                    }).request("https://api.reward-app.example/api/v2/videodown2/index", "id=27&ticket=" + claimTicket);
                    // The request body already holds the ticket, so it is cleared at once and the
                    // next video starts without one.
                    claimTicket = "";
                } else {
                    AppUtils.showToast(activity, "请按要求完成任务");
                }
            }

            @Override
            public void onClick() {
                // The blank check keeps repeated clicks during one video from fetching a second
                // ticket. The null check below keeps the receiver from being registered twice.
                if (isBlank(claimTicket)) {
                    new HttpRequest(activity, new RequestCallback() {
                        @Override
                        public void onSuccess(ArrayMap<String, Object> response) {
                            claimTicket = toText(response.get("ticket"));
                            ticketReady = true;
                            if (installReceiver == null) {
                                installReceiver = new InstallBroadcastReceiver();
                                IntentFilter filter = new IntentFilter();
                                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                                filter.addDataScheme("package");
                                activity.registerReceiver(installReceiver, filter);
                            }
                        }
                    }, "GET").request("https://api.reward-app.example/api/v2/videodown2/click?id=27", null);
                }
            }
        });
        new HttpRequest(activity, null, "GET").request("https://api.reward-app.example/api/v2/videodown2/index?id=27", null);
    }

    /**
     * Shows what was paid now next to the budget still held back and the seconds already played.
     * Closing does not drop the task: it opens the pending dialog, whose close is the one that
     * clears targetPackage.
     */
    private void showTrialRewardDialog(int coin, int coupon, int budgetCoin, int budgetCoupon, int time) {
        // The dialog builders here return early once the activity is finishing, since its window
        // can no longer show a dialog.
        if (activity.isFinishing())
            return;
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_trial_reward);
        dialog.setCancelable(false);

        setWindowHtmlText(window, R.id.jinbi, "+" + coin);
        setWindowHtmlText(window, R.id.coupon, "+" + coupon);
        setWindowHtmlText(window, R.id.jinbi_budget, "金币:" + budgetCoin);
        setWindowHtmlText(window, R.id.coupon_budget, "提现券:" + budgetCoupon);
        setWindowHtmlText(window, R.id.time, "已试玩" + time + "秒");
        setWindowHtmlText(window, R.id.desc, "<b>领取说明：</b>点击下方按钮打开“<b><font color='#1B4CCD'>" + getAppLabel(targetPackage)
                + "</font></b>”<b>试玩60秒</b>以上，即可获得该奖励。");

        window.findViewById(R.id.btn).setOnClickListener(v -> {
            openTargetApp(dialog);
        });
        window.findViewById(R.id.close).setOnClickListener(v -> {
            dialog.dismiss();
            showPendingRewardDialog(budgetCoin, budgetCoupon, time);
        });
    }

    /**
     * Uses the trial dialog's layout with the paid-now rows hidden, so only the held-back budget
     * and play time show. endVideoTask reopens it while the server still reports a budget.
     */
    private void showPendingRewardDialog(int budgetCoin, int budgetCoupon, int time) {
        if (activity.isFinishing())
            return;
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_trial_reward);
        dialog.setCancelable(false);

        window.findViewById(R.id.reward_layout).setVisibility(View.GONE);
        window.findViewById(R.id.reward_line).setVisibility(View.GONE);
        setWindowHtmlText(window, R.id.title, "待领奖励");
        setWindowHtmlText(window, R.id.jinbi_budget, "金币:" + budgetCoin);
        setWindowHtmlText(window, R.id.coupon_budget, "提现券:" + budgetCoupon);
        setWindowHtmlText(window, R.id.time, "已试玩" + time + "秒");
        setWindowHtmlText(window, R.id.desc, "<b>领取说明：</b>点击下方按钮打开“<b><font color='#1B4CCD'>" + getAppLabel(targetPackage)
                + "</font></b>”<b>试玩60秒</b>以上，即可获得该奖励。");

        window.findViewById(R.id.btn).setOnClickListener(v -> {
            openTargetApp(dialog);
        });
        window.findViewById(R.id.close).setOnClickListener(v -> {
            dialog.dismiss();
            targetPackage = "";
        });
    }

    /**
     * The launch comes first: if it throws, the catch shows a toast and neither the flag nor the
     * start request is sent. The start request's ticket feeds endVideoTask, and the dialog closes
     * only when that ticket arrives.
     */
    private void openTargetApp(AlertDialog dialog) {
        try {
            startActivity(activity.getPackageManager().getLaunchIntentForPackage(targetPackage));
            // onResume consumes this flag once. endVideoTask does nothing while endTicket is still
            // blank, so the last trial's ticket is dropped, and a return before the response has
            // the end reported once the ticket arrives.
            pendingEndTask = true;
            endTicket = "";
            new HttpRequest(activity, new RequestCallback() {
                @Override
                public void onSuccess(ArrayMap<String, Object> response) {
                    endTicket = toText(response.get("ticket"));
                    dialog.dismiss();
                    if (!pendingEndTask) endVideoTask();
                }
            }, "GET").request("https://api.reward-app.example/api/v2/videodown2/start?id=27", null);
        } catch (Exception e) {
            AppUtils.showToast(activity, "找不到该APP，请勿卸载");
        }
    }

    /**
     * Reports the end of one trial session with the ticket from openTargetApp. A reply without
     * budget_coin is the final payout and clears targetPackage. A reply with it shows the pending
     * dialog again so the user can keep playing.
     */
    private void endVideoTask() {
        if (isBlank(endTicket))
            return;
        new HttpRequest(activity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> response) {
                if (!response.containsKey("budget_coin")) {
                    targetPackage = "";
                    RewardDialog.getInstance().show(activity, 0, toInt(response.get("coin")), 0, toInt(response.get("coupon")), "", "", new RewardDialog.RewardDialogListener() {
                        @Override
                        public void onDismiss() {
                            onResume();
                        }
                    });
                } else {
                    showPendingRewardDialog(toInt(response.get("budget_coin")), toInt(response.get("budget_coupon")), toInt(response.get("time")));
                }
            }
        }).request("https://api.reward-app.example/api/v2/videodown2/end", "id=27&ticket=" + endTicket);
    }

    /**
     * Rebuilds the task list from the items array. Row timers from the previous build are
     * cancelled first so they stop ticking on rows that are gone. Status decides each row: 3 is
     * hidden, and 0 binds the task action. Status 1 with time above zero counts down and then
     * reloads the list, while status 1 with zero time claims through claimSpinReward. Any other
     * value binds the secondary action. An exception partway through stops the loop and keeps the
     * rows added so far.
     */
    private void showTaskList(final ArrayMap<String, Object> response) {
        try {
            ArrayList list = (ArrayList) response.get("items");
            LinearLayout content = (LinearLayout) findView(R.id.content);
            content.removeAllViews();
            for (CountDownTimer t : rowTimers) t.cancel();
            rowTimers.clear();
            for (int i = 0; i < list.size(); i++) {
                ArrayMap item = (ArrayMap) list.get(i);
                int status = toInt(item.get("st"));
                int id = toInt(item.get("id"));
                if (status == 3)
                    continue;
                View view = View.inflate(activity, R.layout.item_video_task, null);
                // Row 10 uses the sign-in block of the layout and opens sign-in rather than a task
                // action. Its image uses one drawable for status 0 and the other for every other
                // status.
                if (id == 10) {
                    setViewHtmlText(view, R.id.qiandao_title, item.get("title"));
                    setViewHtmlText(view, R.id.qiandao_desc, item.get("desc"));
                    view.setOnClickListener(v -> {
                        startActivity(AppConfig.isLoggedIn ? QianDaoActivity.class : WxLoginActivity.class);
                    });
                    ((ImageView) view.findViewById(R.id.qiandao_btn)).setImageResource(status == 0 ? R.drawable.btn_qiandao_1 : R.drawable.btn_qiandao_2);
                    view.findViewById(R.id.qiandao_layout).setVisibility(View.VISIBLE);
                } else {
                    setViewHtmlText(view, R.id.title, item.get("title"));
                    setViewHtmlText(view, R.id.desc, item.get("desc"));
                    // A numeric coupon shows as a plus amount and hides at zero, so "5" gives "+5"
                    // and "0" hides the badge. Text that is not a number is shown as it is and
                    // hidden only when blank. The coin block below follows the same rule.
                    try {
                        int coupon = Integer.parseInt(toText(item.get("coupon")));
                        setViewHtmlText(view, R.id.coupon_text, "+" + coupon);
                        view.findViewById(R.id.coupon).setVisibility(coupon > 0 ? View.VISIBLE : View.GONE);
                    } catch (Exception e) {
                        setViewHtmlText(view, R.id.coupon_text, item.get("coupon"));
                        view.findViewById(R.id.coupon).setVisibility(!isBlank(item.get("coupon")) ? View.VISIBLE : View.GONE);
                    }
                    // A high value of 1 shows the top and bottom marks; otherwise they are
                    // INVISIBLE, so they keep their space.
                    view.findViewById(R.id.top).setVisibility(item.containsKey("high") && toInt(item.get("high")) == 1 ? View.VISIBLE : View.INVISIBLE);
                    view.findViewById(R.id.bottom).setVisibility(item.containsKey("high") && toInt(item.get("high")) == 1 ? View.VISIBLE : View.INVISIBLE);
                    try {
                        int coin = Integer.parseInt(toText(item.get("jinbi")));
                        setViewHtmlText(view, R.id.jinbi_text, "+" + coin);
                        view.findViewById(R.id.jinbi).setVisibility(coin > 0 ? View.VISIBLE : View.GONE);
                    } catch (Exception e) {
                        setViewHtmlText(view, R.id.jinbi_text, item.get("jinbi"));
                        view.findViewById(R.id.jinbi).setVisibility(!isBlank(item.get("jinbi")) ? View.VISIBLE : View.GONE);
                    }
                    // rate holds the current and maximum values split by a dollar sign, so "3$10"
                    // gives the text 3/10 and a bar with max 10 at progress 3. Row 23 passes both
                    // numbers through AppUtils.formatCount first.
                    if (!isBlank(item.get("rate")) && toText(item.get("rate")).contains("$")) {
                        String[] rates = toText(item.get("rate")).split("\\$");
                        setViewHtmlText(view, R.id.progress_txt, id == 23 ? AppUtils.formatCount(toInt(rates[0])) + "/" + AppUtils.formatCount(toInt(rates[1])) : rates[0] + "/" + rates[1]);
                        ProgressBar bar = (ProgressBar) view.findViewById(R.id.progress);
                        bar.setMax(toInt(rates[1]));
                        bar.setProgress(toInt(rates[0]));
                        view.findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
                    }
                    if (status == 0) {
                        setViewHtmlText(view, R.id.btn, toText(item.get("text")));
                        view.findViewById(R.id.btn).setBackgroundResource(R.drawable.btn_task_3);
                        view.findViewById(R.id.btn).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.btn_gif).setVisibility(View.GONE);
                        bindTaskAction(id, view);
                    } else if (status == 1) {
                        final int second = toInt(item.get("time"));
                        if (second > 0) {
                            // second * 1000L is long math, so large server times do not overflow
                            // int. Each tick passes the remaining millis plus one second to
                            // AppUtils.formatTime; with 60 seconds left, the first tick passes
                            // about 61,000. onFinish reloads the list so the server's new status
                            // replaces the countdown.
                            rowTimers.add(new CountDownTimer(second * 1000L, 1000L) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    setViewHtmlText(view, R.id.btn, AppUtils.formatTime((int) (millisUntilFinished + 1000)));
                                }

                                @Override
                                public void onFinish() {
                                    loadTaskItems();
                                }
                            }.start());
                            view.findViewById(R.id.btn).setBackgroundResource(R.drawable.btn_task_1);
                            view.findViewById(R.id.btn).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.btn_gif).setVisibility(View.GONE);
                        } else {
                            // A finished cooldown makes the whole row the claim button, marked by
                            // the animated GIF in place of the text button.
                            view.setOnClickListener(v -> claimSpinReward(id));
                            Glide.with(activity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                                    .load(R.drawable.btn_task_gif).into((ImageView) view.findViewById(R.id.btn_gif));
                            view.findViewById(R.id.btn_gif).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.btn).setVisibility(View.GONE);
                        }
                    } else {
                        // Rows with any other status get the secondary action before their button
                        // text is set.
                        bindSecondaryTaskAction(id, view);
                        setViewHtmlText(view, R.id.btn, toText(item.get("text")));
                        view.findViewById(R.id.btn).setBackgroundResource(R.drawable.btn_task_1);
                        view.findViewById(R.id.btn).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.btn_gif).setVisibility(View.GONE);
                    }

                    view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                }
                content.addView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the barrier row and binds the main button. current_barrier is the count already
     * cleared, so the next barrier's entry is list index current_barrier; with current_barrier 2,
     * the button works on list.get(2), which is barrier 3. Barrier 7 is always claimed after the
     * chest animation, and show_ad 1 puts a reward video before the claim. A current_barrier of 7
     * turns the button into a come-back-tomorrow toast. Errors are only logged.
     */
    private void showBarriers(final ArrayMap<String, Object> response) {
        try {
            ArrayList list = (ArrayList) response.get("barrier");
            int barrier = toInt(response.get("current_barrier"));
            if (barrier == 7) {
                findView(R.id.barrier_btn).setOnClickListener(v -> {
                    AppUtils.showToast(activity, "明天再领");
                });
                ((ImageView) findView(R.id.barrier_btn)).setImageResource(R.drawable.btn_5);
            } else {
                findView(R.id.barrier_btn).setOnClickListener(v -> {
                    if (AppConfig.isLoggedIn) {
                        int cleared = toInt(response.get("current_barrier"));
                        if (toInt(((ArrayMap) list.get(cleared)).get("show_ad")) == 1) {
                            showRewardAd(cleared + 1);
                        } else {
                            int barrier_no = cleared + 1;
                            if (barrier_no == 7)
                                playBarrierAnimation(barrier_no);
                            else
                                claimBarrierReward(barrier_no, "");
                        }
                    } else {
                        startActivity(WxLoginActivity.class);
                    }
                });
                ((ImageView) findView(R.id.barrier_btn)).setImageResource(R.drawable.btn_3);
            }
            // Splits the screen width less 52dp into seven equal columns, or uses 0 if the
            // fragment is detached. On a 1080 px screen at density 3, 52dp is 156 px, so width is
            // (1080 - 156) / 7 = 132.
            int width = isAdded() ? (activity.getWindowManager().getDefaultDisplay().getWidth() - AppUtils.dp2px(activity, 52)) / 7 : 0;

            RelativeLayout marker = (RelativeLayout) findView(R.id.barrier_marker);
            marker.removeAllViews();
            LinearLayout barriers = (LinearLayout) findView(R.id.barrier_title);
            barriers.removeAllViews();
            barrier = toInt(response.get("current_barrier"));
            for (int i = 0; i < list.size(); i++) {
                // Barriers up to current_barrier are marked passed, the next one is marked
                // current, and later ones show their number.
                int barrier_no = i + 1;
                View item_barrier = View.inflate(activity, R.layout.item_barrier, null);
                if (barrier_no <= barrier) {
                    setViewHtmlText(item_barrier, R.id.barrier_text, "<font color='#999999'>过关</font>");
                } else if (barrier_no == barrier + 1) {
                    setViewHtmlText(item_barrier, R.id.barrier_text, "<font color='#4660F5'>当前</font>");
                } else {
                    setViewHtmlText(item_barrier, R.id.barrier_text, "<font color='#333333'>第" + barrier_no + "关</font>");
                }
                ((ImageView) item_barrier.findViewById(R.id.state)).setImageResource(toInt(((ArrayMap) list.get(i)).get("state")) == 1 ? R.drawable.barrier_2 : R.drawable.barrier_4);
                // fragment, coupon and box each swap the state icon for a reward icon and add a
                // centred marker above the column. When several apply, the later icon wins and the
                // markers stack. With width 132 and a 51dp marker of 153 px, leftMargin for index
                // 2 is 264 + (132 - 153) / 2 = 264 - 10 = 254.
                if (Double.parseDouble(toText(((ArrayMap) list.get(i)).get("fragment"))) > 0) {
                    ((ImageView) item_barrier.findViewById(R.id.comp)).setImageResource(toInt(((ArrayMap) list.get(i)).get("state")) == 1 ? R.drawable.barrier_10 : R.drawable.barrier_8);
                    item_barrier.findViewById(R.id.comp).setVisibility(View.VISIBLE);
                    item_barrier.findViewById(R.id.state).setVisibility(View.GONE);

                    ImageView imageView = new ImageView(activity);
                    imageView.setImageResource(R.drawable.barrier_14);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dp2px(activity, 51), AppUtils.dp2px(activity, 18));
                    params.leftMargin = i * width + (width - AppUtils.dp2px(activity, 51)) / 2;
                    marker.addView(imageView, params);
                }
                if (toInt(((ArrayMap) list.get(i)).get("coupon")) > 0) {
                    ((ImageView) item_barrier.findViewById(R.id.comp)).setImageResource(toInt(((ArrayMap) list.get(i)).get("state")) == 1 ? R.drawable.barrier_17 : R.drawable.barrier_16);
                    item_barrier.findViewById(R.id.comp).setVisibility(View.VISIBLE);
                    item_barrier.findViewById(R.id.state).setVisibility(View.GONE);

                    ImageView imageView = new ImageView(activity);
                    imageView.setImageResource(R.drawable.barrier_13);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dp2px(activity, 64), AppUtils.dp2px(activity, 18));
                    params.leftMargin = i * width + (width - AppUtils.dp2px(activity, 64)) / 2;
                    marker.addView(imageView, params);
                }
                if (toInt(((ArrayMap) list.get(i)).get("box")) > 0) {
                    ((ImageView) item_barrier.findViewById(R.id.box)).setImageResource(toInt(((ArrayMap) list.get(i)).get("state")) == 1 ? R.drawable.barrier_1 : R.drawable.barrier_3);
                    item_barrier.findViewById(R.id.box).setVisibility(View.VISIBLE);
                    item_barrier.findViewById(R.id.state).setVisibility(View.GONE);

                    ImageView imageView = new ImageView(activity);
                    imageView.setImageResource(R.drawable.barrier_12);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dp2px(activity, 51), AppUtils.dp2px(activity, 18));
                    params.leftMargin = i * width + (width - AppUtils.dp2px(activity, 51)) / 2;
                    marker.addView(imageView, params);
                }

                // tag: barrier number _ state _ show_ad _ current barrier
                item_barrier.setTag(barrier_no + "_" + ((ArrayMap) list.get(i)).get("state") + "_" + ((ArrayMap) list.get(i)).get("show_ad") + "_" + response.get("current_barrier"));
                final int currentBarrier = barrier;
                // Tapping a completed barrier only shows a toast. A barrier that is not next is
                // refused unless it is barrier 7, which opens a dialog for the actual next barrier
                // using that barrier's show_ad; with current_barrier 3, tapping 7 offers barrier
                // 4. The next barrier runs the ad or claim directly.
                item_barrier.setOnClickListener(v -> {
                    if (AppConfig.isLoggedIn) {
                        String[] tagParts = toText(v.getTag()).split("_");
                        if (toInt(tagParts[1]) == 1) {
                            AppUtils.showToast(activity, toInt(tagParts[0]) == 7 ? "明天再领" : "该关卡已完成~");
                        } else {
                            if (toInt(tagParts[3]) + 1 != toInt(tagParts[0])) {
                                if (toInt(tagParts[0]) == 7) {
                                    showBarrierDialog(currentBarrier + 1, toInt(((ArrayMap) list.get(currentBarrier)).get("show_ad")) == 1);
                                } else
                                    AppUtils.showToast(activity, "请先完成当前关卡~");
                            } else {
                                if (toInt(tagParts[2]) == 1)
                                    showRewardAd(toInt(tagParts[0]));
                                else {
                                    if (toInt(tagParts[0]) == 7)
                                        playBarrierAnimation(toInt(tagParts[0]));
                                    else
                                        claimBarrierReward(toInt(tagParts[0]), "");
                                }
                            }
                        }
                    } else {
                        startActivity(WxLoginActivity.class);
                    }
                });

                barriers.addView(item_barrier, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            findView(R.id.layout_barrier).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirms a barrier claim after a tap on barrier 7. The button takes the same ad, animation
     * or claim path as a row tap.
     */
    private void showBarrierDialog(int bno, boolean isad) {
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.no_dim_dialog).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_barrier);
        dialog.setCancelable(false);

        window.findViewById(R.id.btn).setOnClickListener(v -> {
            dialog.dismiss();
            // 展示广告
            if (isad)
                showRewardAd(bno);
            else {
                if (bno == 7)
                    playBarrierAnimation(bno);
                else
                    claimBarrierReward(bno, "");
            }
        });
        window.findViewById(R.id.close).setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    /**
     * The claim is sent from onAnimationEnd, and then the dialog closes. The dialog is not
     * cancelable, so a back press cannot skip the animation.
     */
    private void playBarrierAnimation(int barrierNo) {
        if (activity.isFinishing())
            return;
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_chest_animation);
        dialog.setCancelable(false);

        LottieAnimationView view = (LottieAnimationView) window.findViewById(R.id.animation);
        view.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                claimBarrierReward(barrierNo, "");
                dialog.dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Sends the user to the system usage-access list, which queryForegroundTime needs for every
     * trial task except 31. It reuses the task dialog layout, shows the permission steps, and adds
     * a second button that only closes the dialog.
     */
    final void showUsagePermissionDialog() {
        if (activity.isFinishing())
            return;
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_task);
        dialog.setCancelable(false);

        setWindowHtmlText(window, R.id.title, "开启系统权限");
        setWindowHtmlText(window, R.id.btn, "立即开启");

        setWindowHtmlText(window, R.id.active_tips, "1、在列表中找到<b>“" + getString(R.string.app_name) + "”</b><br/>" +
                "2、开启<b>允许查看使用情况</b>访问权限<br/>" +
                "3、返回本APP完成任务");
        window.findViewById(R.id.active_tips).setVisibility(View.VISIBLE);

        window.findViewById(R.id.btn).setOnClickListener(v -> {
            startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            dialog.dismiss();
        });
        window.findViewById(R.id.btn2).setOnClickListener(v -> {
            dialog.dismiss();
        });
        window.findViewById(R.id.btn2).setVisibility(View.VISIBLE);
        window.findViewById(R.id.close).setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    /**
     * Fetches the task 27 index only to show its coin and coupon. The main button runs
     * finishAdTask, which dismisses this dialog after a successful claim.
     */
    private void showVideoRewardDialog() {
        new HttpRequest(activity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> response) {
                AlertDialog dialog = new AlertDialog.Builder(activity).create();
                Window window = dialog.getWindow();
                dialog.show();
                window.setContentView(R.layout.dialog_spin_vod_2);
                dialog.setCancelable(false);

                setWindowHtmlText(window, R.id.coin, "+" + response.get("coin"));
                setWindowHtmlText(window, R.id.coupon, "+" + response.get("coupon"));

                window.findViewById(R.id.btn).setOnClickListener(v -> {
                    finishAdTask(dialog);
                });
                window.findViewById(R.id.btn2).setOnClickListener(v -> {
                    dialog.dismiss();
                });
                window.findViewById(R.id.close).setOnClickListener(v -> {
                    dialog.dismiss();
                });
            }
        }, "GET").request("https://api.reward-app.example/api/v2/videodown2/index?id=27", null);
    }

    /**
     * Wires a row with status 0. Logged-out users get the login screen for every id. Ids not
     * listed get no listener, so the row does nothing when tapped.
     */
    private void bindTaskAction(int id, View view) {
        if (!AppConfig.isLoggedIn) {
            view.setOnClickListener(v -> {
                startActivity(WxLoginActivity.class);
            });
            return;
        }
        switch (id) {
            case 15: // 语音广告
                view.setOnClickListener(v -> {
                    requestVoiceAd();
                });
                break;
            case 6:
            case 11:
            case 13:
                // Ids 6, 11 and 13 fetch their index and open the video-download dialog with the
                // offered reward.
                view.setOnClickListener(v -> {
                    new HttpRequest(activity, new RequestCallback() {
                        @Override
                        public void onSuccess(ArrayMap<String, Object> response) {
                            showTaskDialog(id, response);
                        }
                    }, "GET").request("https://api.reward-app.example/api/v2/videodown/index?id=" + id, null);
                });
                break;
            case 9:
                view.setOnClickListener(v -> {
                    // This request uses the two-argument HttpRequest constructor with type=1 as
                    // its body, and ZhuanVideoCallback handles the reply.
                    new HttpRequest(activity, new ZhuanVideoCallback(this)).request("https://api.reward-app.example/api/v2/zhuan/video", "type=1");
                });
                break;
            case 4: // 转盘抽奖
                view.setOnClickListener(v -> {
                    startActivity(new Intent(activity, ZhuanPanActivity.class));
                });
                break;
            case 5:
                view.setOnClickListener(v -> {
                });
                break;
            case 18:
                view.setOnClickListener(v -> {
                    new HttpRequest(activity, new MtTaskCallback(this), "GET").request("https://api.reward-app.example/api/v2/zhuan/mt", null);
                });
                break;
            case 17:
                view.setOnClickListener(v -> {
                    startActivity(WaiMaiActivity.class);
                });
                break;
            case 14:
                view.setOnClickListener(v -> {
                    startActivity(WebDouYinActivity.class);
                });
                break;
            case 16:
                view.setOnClickListener(v -> {
                    new HttpRequest(activity, new AliTaskCallback(this), "GET").request("https://api.reward-app.example/api/v2/zhuan/aliaaa", null);
                });
                break;
            case 1: // 分享赚钱
                view.setOnClickListener(v -> {
                    startActivity(new Intent(activity, ShareDialog.class));
                });
                break;
            case 7:
                view.setOnClickListener(v -> {
                    MainActivity.selectTab(1);
                });
                break;
            case 21:
                view.setOnClickListener(v -> {
                    Intent intent = new Intent(activity, DetailActivity.class);
                    intent.putExtra("act", "kankan");
                    startActivity(intent);
                });
                break;
            case 23:
                view.setOnClickListener(v -> {
                    MainActivity.openVideoTab(1);
                });
                break;
            case 8:
                view.setOnClickListener(v -> {
                    MainActivity.selectTabWithReload(0, true);
                });
                break;
            case 2: // 绑定手机号
                view.setOnClickListener(v -> {
                    startActivity(new Intent(activity, SettingPhoneActivity.class));
                });
                break;
            case 3: // 开启日历
                view.setOnClickListener(v -> {
                    showCalendarPermissionDialog();
                });
                break;
            case 22:
                view.setOnClickListener(v -> {
                    // isfinsh is false here; bindSecondaryTaskAction passes true for the same
                    // screens.
                    Intent intent = new Intent(activity, VideoActivity.class);
                    intent.putExtra("isfinsh", false);
                    startActivity(intent);
                });
                break;
            case 24:// 百度信息流
                view.setOnClickListener(v -> {
                    Intent intent = new Intent(activity, AppConfig.zhuanCustomRender ? BdNewsCustomListActivity.class : BdNewsListActivity.class);
                    intent.putExtra("isfinsh", false);
                    startActivity(intent);
                });
                break;
            case 26:
                view.setOnClickListener(v -> {
                    startActivity(CsjNewsActivity.class);
                });
                break;
            case 27:// 视频广告
                view.setOnClickListener(v -> {
                    showVideoRewardDialog();
                });
                break;
            case 25:// 截图任务
                view.setOnClickListener(v -> {
                    startMokuScreenshot();
                });
                break;
            case 30:
                view.setOnClickListener(v -> {
                    loadTaskDetail(30);
                });
                break;
            case 31:
                view.setOnClickListener(v -> {
                    loadTaskDetail(31);
                });
                break;
        }
    }

    /**
     * Wires rows whose status is neither 0 nor 1. Unlike bindTaskAction, it has no login check,
     * ids 18 and 16 use the Done callbacks, and rows 22 and 24 pass isfinsh true. Ids not listed,
     * including 27, 30 and 31, get no listener.
     */
    private void bindSecondaryTaskAction(int id, View view) {
        switch (id) {
            case 4: // 转盘抽奖
                view.setOnClickListener(v -> {
                    startActivity(new Intent(activity, ZhuanPanActivity.class));
                });
                break;
            case 18:
                view.setOnClickListener(v -> {
                    new HttpRequest(activity, new MtTaskDoneCallback(this), "GET").request("https://api.reward-app.example/api/v2/zhuan/mt", null);
                });
                break;
            case 14:
                view.setOnClickListener(v -> {
                    startActivity(WebDouYinActivity.class);
                });
                break;
            case 16:
                view.setOnClickListener(v -> {
                    new HttpRequest(activity, new AliTaskDoneCallback(this), "GET").request("https://api.reward-app.example/api/v2/zhuan/aliaaa", null);
                });
                break;
            case 1: // 分享赚钱
                view.setOnClickListener(v -> {
                    startActivity(new Intent(activity, ShareDialog.class));
                });
                break;
            case 7:
                view.setOnClickListener(v -> {
                    MainActivity.selectTab(1);
                });
                break;
            case 21:
                view.setOnClickListener(v -> {
                    Intent intent = new Intent(activity, DetailActivity.class);
                    intent.putExtra("act", "kankan");
                    startActivity(intent);
                });
                break;
            case 23:
                view.setOnClickListener(v -> {
                    MainActivity.openVideoTab(1);
                });
                break;
            case 8:
                view.setOnClickListener(v -> {
                    MainActivity.selectTabWithReload(0, true);
                });
                break;
            case 22:
                view.setOnClickListener(v -> {
                    Intent intent = new Intent(activity, VideoActivity.class);
                    intent.putExtra("isfinsh", true);
                    startActivity(intent);
                });
                break;
            case 24:// 百度信息流
                view.setOnClickListener(v -> {
                    Intent intent = new Intent(activity, AppConfig.zhuanCustomRender ? BdNewsCustomListActivity.class : BdNewsListActivity.class);
                    intent.putExtra("isfinsh", true);
                    startActivity(intent);
                });
                break;
            case 26:
                view.setOnClickListener(v -> {
                    startActivity(CsjNewsActivity.class);
                });
                break;
            case 25: // 截图任务
                view.setOnClickListener(v -> {
                    startMokuScreenshot();
                });
                break;
        }
    }

    /**
     * Starts the voice-ad chain. The index response goes to VoiceAdTaskCallback, which loads the
     * ad. The reward listener then verifies each step with the server and shows one reward dialog
     * when the ad closes.
     */
    private void requestVoiceAd() {
        new HttpRequest(activity, new VoiceAdTaskCallback(this), "GET").request("https://api.reward-app.example/api/v2/voice/index", null);
    }

    /**
     * Starts the screenshot-task SDK with the user's uuid and title styling. The OAID is sent when
     * present, otherwise the device id. Any exception is only logged.
     */
    private void startMokuScreenshot() {
        try {
            MokuOptions options = new MokuOptions();
            options.putString("userId", toText(AppConfig.userInfo.get("uuid")));
            options.putString("appId", "");
            options.putString("appSecret", "");
            if (!isBlank(AppConfig.oaidValue)) {
                options.putString("oaid", AppConfig.oaidValue);
            } else {
                options.putString("imei", AppConfig.deviceId);
            }
            options.putInteger("cutInType", 0);
            options.putString("titleText", "截图任务");
            options.putString("titleColor", "#1B4CCD");
            options.putString("statusBarColor", "#1B4CCD");
            options.putString("titleBackColor", "#ffffff");
            options.putString("titleTextColor", "#ffffff");
            MokuHelper.startSdk(activity, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only above API level M does the button act; M and older get the too-old toast, and the
     * dialog stays open. The first press asks for both calendar permissions with request code 1.
     * Once calendarpre is stored after a permanent denial, it opens this app's settings page with
     * request code 0 instead, which onActivityResult handles.
     */
    private void showCalendarPermissionDialog() {
        try {
            if (activity.isFinishing())
                return;
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_reminder);
            dialog.setCancelable(false);
            window.findViewById(R.id.open).setOnClickListener(v -> {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    if (isBlank(LocalStore.getInstance(activity).get("calendarpre"))) {
                        requestPermissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 1);
                    } else if (isAdded()) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        startActivityForResult(intent, 0);
                    }
                    dialog.dismiss();
                } else {
                    AppUtils.showToast(activity, "您当前安卓版本较低，无法添加");
                }
            });
            window.findViewById(R.id.btn2).setOnClickListener(v -> {
                dialog.dismiss();
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once per launch of the installed app, guarded by awaitingAppReturn. Other ids send the
     * app's foreground time minus the install baseline: 120,000 ms at install and 165,000 ms now
     * send 45,000. Task 31 adds the wall-clock millis since the button tap to a running total, so
     * sessions of 20 s and 30 s send 50,000 the second time. A reply with time updates the
     * countdown; any other reply pays out and clears the trial state.
     */
    private void reportTaskProgress() {
        if (!awaitingAppReturn)
            return;
        awaitingAppReturn = false;
        long t = taskId == 31 ? System.currentTimeMillis() : queryForegroundTime(installedPackage);
        long millis = t - taskStartTime;
        if (taskId == 31) {
            accumulatedPlayTime += millis;
            millis = accumulatedPlayTime;
        }
        // The two digits come from nextInt(99), so 0 to 98, padded with %02d. For example, 45000
        // with a draw of 7 becomes 4500007 followed by the uuid.
        new HttpRequest(activity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> response) {
                if (response.containsKey("time")) {
                    showInstallCountdown(toInt(response.get("time")));
                } else {
                    if (taskDialog != null) {
                        taskDialog.dismiss();
                        taskDialog = null;
                    }
                    taskStartTime = 0;
                    downloadTicket = "";
                    installedPackage = "";
                    RewardDialog.getInstance().show(activity, 0, toInt(response.get("coin")), 0, toInt(response.get("coupon")), "", "", new RewardDialog.RewardDialogListener() {
                        @Override
                        public void onDismiss() {
                            onResume();
                        }
                    });
                }
            }
            // t: elapsed millis, two random digits and the user's uuid
        }).request("https://api.reward-app.example/api/v3/videodown3/index?id=" + taskId + "&ticket=" + downloadTicket + "&t=" + millis + String.format("%02d", new Random().nextInt(99)) + AppConfig.userInfo.get("uuid"), null);
    }

    /**
     * Plays a reward video for a barrier. The claim runs whether the video completes or fails, so
     * a failed ad never blocks the barrier.
     */
    private void showRewardAd(final int barrierno) {
        RewardVideoManager.getInstance().showRewardVideo(activity, 4, "", new RewardVideoManager.RewardListener() {
            @Override
            public void onComplete() {
                if (barrierno == 7)
                    playBarrierAnimation(barrierno);
                else
                    claimBarrierReward(barrierno, "");
            }

            @Override
            public void onFail() {
                if (barrierno == 7)
                    playBarrierAnimation(barrierno);
                else
                    claimBarrierReward(barrierno, "");
            }
        });
    }

    /**
     * Video-download dialog for ids 6, 11 and 13 and for other ids opened directly. The button
     * plays a reward video whose second argument depends on the id: 13 gives 20, 11 gives 16, and
     * any other id gives 11. VideoDownloadRewardListener receives the dialog and the id.
     */
    final void showTaskDialog(int taskId, ArrayMap<String, Object> response) {
        try {
            if (activity.isFinishing())
                return;
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_task);
            dialog.setCancelable(false);

            setWindowHtmlText(window, R.id.coin, "+" + response.get("coin"));
            setWindowHtmlText(window, R.id.coupon, "+" + response.get("coupon"));

            setWindowHtmlText(window, R.id.tips, "任务要求");
            setWindowHtmlText(window, R.id.content, "点击下面按钮观看完整视频，并下载视频里面的APP试玩60秒，如果视频里不是APP则点进去体验60秒。");
            window.findViewById(R.id.tips_layout).setVisibility(View.VISIBLE);
            window.findViewById(R.id.btn).setOnClickListener(v -> {
                RewardVideoManager.getInstance().showRewardVideo(activity, taskId == 13 ? 20 : taskId == 11 ? 16 : 11, "", new VideoDownloadRewardListener(this, dialog, taskId));
            });
            window.findViewById(R.id.close).setOnClickListener(v -> {
                dialog.dismiss();
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered elsewhere for a trial task. On the first install it records the package and the
     * timing baseline: wall clock for task 31, the app's foreground total otherwise. It then
     * unregisters itself so later installs are ignored.
     */
    class PackageAddedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getDataString().split(":")[1];
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                installedPackage = packageName;
                taskStartTime = taskId == 31 ? System.currentTimeMillis() : queryForegroundTime(installedPackage);
                if (packageAddedReceiver != null) {
                    activity.unregisterReceiver(packageAddedReceiver);
                    packageAddedReceiver = null;
                }
            }
        }
    }

    /**
     * Aggregates usage over the month up to now and returns the package's total foreground millis,
     * or 0 when the package has no entry. reportTaskProgress subtracts the baseline taken at
     * install from a later reading.
     */
    final long queryForegroundTime(String packageName) {
        Calendar calendar = Calendar.getInstance();
        long endTime = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, -1);
        long startTime = calendar.getTimeInMillis();
        Map<String, UsageStats> statsMap = ((UsageStatsManager) activity.getSystemService(Context.USAGE_STATS_SERVICE))
                .queryAndAggregateUsageStats(startTime, endTime);
        long foregroundTime = 0;
        for (String key : statsMap.keySet()) {
            if (key.equals(packageName)) {
                UsageStats stats = statsMap.get(key);
                if (stats != null) {
                    foregroundTime = stats.getTotalTimeInForeground();
                }
            }
        }
        return foregroundTime;
    }

    /**
     * Every caller passes an empty ticket. On success, barriers and tasks reload and checkUpdate
     * runs before the reward dialog shows the double flag, coin, fragment count and coupon. On
     * failure only the barriers reload, so the row matches the server again.
     */
    private void claimBarrierReward(final int barrierno, String ticket) {
        new HttpRequest(activity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> response) {
                loadBarriers();
                checkUpdate();
                loadTaskItems();
                RewardDialog.getInstance().show(activity, response.containsKey("double") ? toInt(response.get("double")) : 0, toInt(response.get("coin")), Float.parseFloat(toText(response.get("fragment"))), toInt(response.get("coupon")), toText(response.get("ticket")), "", new RewardDialog.RewardDialogListener() {
                    @Override
                    public void onDismiss() {
                        onResume();
                    }
                });
            }

            @Override
            public void onFailure(ArrayMap<String, Object> data, Context context) {
                super.onFailure(data, context);
                loadBarriers();
            }
        }).request("https://api.reward-app.example/api/v2/reward/barrier/index", "no=" + barrierno + "&ticket=" + ticket);
    }

    /**
     * Claims a row whose cooldown has ended, then reloads the list and shows the reward dialog,
     * whose dismissal calls onResume.
     */
    private void claimSpinReward(int id) {
        new HttpRequest(activity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> response) {
                checkUpdate();
                loadTaskItems();
                RewardDialog.getInstance().show(activity, toInt(response.get("double")), toInt(response.get("coin")), 0, toInt(response.get("coupon")), toText(response.get("ticket")), "", new RewardDialog.RewardDialogListener() {
                    @Override
                    public void onDismiss() {
                        onResume();
                    }
                });
            }
        }).request("https://api.reward-app.example/api/v2/zhuan/done", "id=" + id);
    }

    /**
     * The response is cached in AppConfig so the next onResume can paint the row before this
     * request returns.
     */
    public void loadBarriers() {
        new HttpRequest(activity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> response) {
                AppConfig.barrierData = response;

                showBarriers(response);
            }
        }, "GET").request("https://api.reward-app.example/api/v2/reward/barrier/index", null);
    }

    /**
     * Cached the same way as the barriers; logged-in users POST and others GET.
     */
    final void loadTaskItems() {
        new HttpRequest(activity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> response) {
                AppConfig.taskData = response;

                showTaskList(response);
            }
        }, AppConfig.isLoggedIn ? "POST" : "GET").request("https://api.reward-app.example/api/v2/zhuan/index", null);
    }

    /**
     * mode starts at 0, the value of MODE_ALLOWED, so on KITKAT and older this returns true
     * without asking the system.
     */
    final boolean hasUsageStatsPermission() {
        int mode = 0;
        AppOpsManager appOpsManager = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.getPackageName());
        }
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * countdown is the server's time value, and the text shows 60 minus it, so 25 shows 35
     * seconds; task 30 gets different wording. An open taskDialog only gets its text replaced. In
     * a new dialog, the main button arms awaitingAppReturn, restarts the task 31 clock and opens
     * the app. Both other buttons abandon the task and clear the shared state.
     */
    final void showInstallCountdown(int countdown) {
        String txt = "1、点击下方按钮打开<b>“" + getAppLabel(installedPackage) + "”</b><br/>2、完成注册后体验<font color='#f32626'>" + (60 - countdown) + "秒</font>";
        if (taskId == 30) {
            txt = "1、打开<b>“" + getAppLabel(installedPackage) + "”</b>并注册<br/>2、完成注册后体验<font color='#f32626'>" + (60 - countdown) + "秒</font>";
        }
        if (taskDialog != null) {
            setWindowHtmlText(taskDialog.getWindow(), R.id.download_tips, txt);
        } else if (activity.isFinishing())
            return;
        else {
            taskDialog = new AlertDialog.Builder(activity).create();
            Window window = taskDialog.getWindow();
            taskDialog.show();
            window.setContentView(R.layout.dialog_task);
            taskDialog.setCancelable(false);

            setWindowHtmlText(window, R.id.title, "还差一步◎即可领奖");
            setWindowHtmlText(window, R.id.btn, "前往注册并体验");
            setWindowHtmlText(window, R.id.btn2, "放弃奖励");
            setWindowHtmlText(window, R.id.download_tips, txt);

            window.findViewById(R.id.download_layout).setVisibility(View.VISIBLE);
            window.findViewById(R.id.btn).setOnClickListener(v -> {
                awaitingAppReturn = true;
                if (taskId == 31)
                    taskStartTime = System.currentTimeMillis();
                try {
                    startActivity(activity.getPackageManager().getLaunchIntentForPackage(installedPackage));
                } catch (Exception e) {
                    AppUtils.showToast(activity, "找不到该APP，请勿卸载");
                }
            });
            window.findViewById(R.id.btn2).setOnClickListener(v -> {
                taskDialog.dismiss();
                taskDialog = null;
                taskStartTime = 0;
                downloadTicket = "";
                installedPackage = "";
            });
            window.findViewById(R.id.btn2).setVisibility(View.VISIBLE);
            window.findViewById(R.id.close).setOnClickListener(v -> {
                taskDialog.dismiss();
                taskDialog = null;
                taskStartTime = 0;
                downloadTicket = "";
                installedPackage = "";
            });
        }
    }

    /**
     * Falls back to a phrase naming the just-downloaded app when the package is not installed.
     */
    public String getAppLabel(String packageName) {
        PackageManager pm = activity.getPackageManager();
        ApplicationInfo applicationInfo;
        String applicationName = "刚才下载的APP";
        try {
            applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            applicationName = pm.getApplicationLabel(applicationInfo).toString();
        } catch (final PackageManager.NameNotFoundException e) {

        }
        return applicationName;
    }

    /**
     * taskId is set before the request because TaskDialogCallback, the timing code and the
     * progress report all read it.
     */
    private void loadTaskDetail(int id) {
        taskId = id;
        new HttpRequest(activity, new TaskDialogCallback(this), "GET").request("https://api.reward-app.example/api/v3/videodown3/index?id=" + taskId, null);
    }

    private boolean hasCalendarPermission() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runs only when logged in, both calendar permissions are held and the API level is above M.
     * Server times are in seconds and are multiplied by 1000. An entry with is_del 1 deletes the
     * event with that title. A title with no event (time 0) is added. An existing event is added
     * again only if the new reminder time is later than its time, after 1,123,200,000 ms is added
     * to that time for repeating events. For example, a non-repeating event at 1,700,000,000,000
     * with remindertime 1,700,086,400 is added again.
     */
    private void syncCalendarReminders() {
        if (AppConfig.isLoggedIn && hasCalendarPermission()) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                new HttpRequest(activity, new RequestCallback() {
                    @Override
                    public void onSuccess(ArrayMap<String, Object> response) {
                        List list = (List) response.get("data");
                        for (int i = 0; i < list.size(); i++) {
                            if (toInt(((ArrayMap) list.get(i)).get("is_del")) == 1) {
                                CalendarUtils.deleteEvent(activity, toText(((ArrayMap) list.get(i)).get("title")));
                            } else {
                                long eventTime = CalendarUtils.getEventTime(activity, toText(((ArrayMap) list.get(i)).get("title")));
                                if (eventTime == 0) {
                                    CalendarUtils.addEvent(activity, toText(((ArrayMap) list.get(i)).get("title")), toText(((ArrayMap) list.get(i)).get("description")),
                                            Long.parseLong(toText(((ArrayMap) list.get(i)).get("remindertime"))) * 1000, Long.parseLong(toText(((ArrayMap) list.get(i)).get("enddate"))) * 1000,
                                            toInt(((ArrayMap) list.get(i)).get("previousdate")), toInt(((ArrayMap) list.get(i)).get("is_repeat")));
                                } else {
                                    long remindertime = Long.parseLong(toText(((ArrayMap) list.get(i)).get("remindertime"))) * 1000;
                                    if (toInt(((ArrayMap) list.get(i)).get("is_repeat")) == 1)
                                        eventTime += 1123200000L;
                                    if (remindertime > eventTime) {
                                        CalendarUtils.addEvent(activity, toText(((ArrayMap) list.get(i)).get("title")), toText(((ArrayMap) list.get(i)).get("description")),
                                                Long.parseLong(toText(((ArrayMap) list.get(i)).get("remindertime"))) * 1000, Long.parseLong(toText(((ArrayMap) list.get(i)).get("enddate"))) * 1000,
                                                toInt(((ArrayMap) list.get(i)).get("previousdate")), toInt(((ArrayMap) list.get(i)).get("is_repeat")));
                                    }
                                }
                            }
                        }
                    }
                }, "GET").request("https://api.reward-app.example/api/v2/calendar/index", null);
            }
        }
    }


    /**
     * Order matters: cached data paints first, then fresh requests go out. The task 27 end report
     * runs before the trial report; if its ticket has not arrived, endVideoTask does nothing and
     * the start callback sends it later. RewardDialog dismissals call this method to refresh
     * everything.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AppConfig.userInfo != null)
            onUserInfoUpdated(AppConfig.userInfo);
        if (AppConfig.taskData != null)
            showTaskList(AppConfig.taskData);
        if (AppConfig.barrierData != null)
            showBarriers(AppConfig.barrierData);

        loadBarriers();
        checkUpdate();
        loadTaskItems();
        if (pendingEndTask) {
            pendingEndTask = false;
            endVideoTask();
        }
        reportTaskProgress();
    }

    /**
     * For task 30 with the countdown open, any pause arms the report, so a return after opening
     * the app by hand still reports. Other tasks arm it only through the dialog button.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (taskDialog != null) {
            if (taskId == 30)
                awaitingAppReturn = true;
        }
    }

    /**
     * Request code 0 is the settings page opened by the calendar dialog; if both permissions are
     * now held, the reminders sync.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && hasCalendarPermission()) {
            syncCalendarReminders();
            new HttpRequest(activity, null).request("https://api.reward-app.example/api/v2/calendar/index", null);
        }
    }

    /**
     * The row timers stop, and any receiver still registered is removed from the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        for (CountDownTimer t : rowTimers) t.cancel();
        if (installReceiver != null) {
            activity.unregisterReceiver(installReceiver);
            installReceiver = null;
        }
        if (packageAddedReceiver != null) {
            activity.unregisterReceiver(packageAddedReceiver);
            packageAddedReceiver = null;
        }
    }

    /**
     * Handles any request code. If the permissions are still missing and no rationale would show,
     * the denial is taken as permanent and calendarpre is stored, so the calendar dialog opens
     * settings next time. An empty permissions array throws inside the try and is only logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {

            if (!hasCalendarPermission()) {
                if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    LocalStore.getInstance(activity).put("calendarpre", "1");
                }
            } else {
                syncCalendarReminders();
                new HttpRequest(activity, null).request("https://api.reward-app.example/api/v2/calendar/index", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The balance comes from AppConfig.userInfo, while the coin count comes from the argument. A
     * null argument shows an empty balance and a dash.
     */
    @Override
    protected void onUserInfoUpdated(ArrayMap<String, Object> response) {
        try {
            if (response != null) {
                setHtmlText(R.id.cash, "≈" + AppConfig.userInfo.get("balance") + "元");
                setHtmlText(R.id.jinbi, response.get("point"));
            } else {
                setHtmlText(R.id.cash, "");
                setHtmlText(R.id.jinbi, "-");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
