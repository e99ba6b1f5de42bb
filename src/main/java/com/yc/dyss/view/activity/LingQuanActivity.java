/*
 * Shows the server's reward-task list and runs the task flows its rows start. refreshTaskList
 * fetches the list; renderTaskItems builds one row per item and wires each row's click by task id
 * and status. Task 27 plays a reward video, and the installed app is then tried, with tickets
 * passed between the click, start, index and end requests. Tasks 30 and 31 time a trial of a newly
 * installed app through static fields that the task dialog callbacks also read and reset. onResume
 * reloads the list, sends a pending end call and checks a returned trial, in that order.
 */
package com.yc.dyss.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fendasz.moku.planet.entity.MokuOptions;
import com.fendasz.moku.planet.helper.MokuHelper;
import com.yc.dyss.R;
import com.yc.dyss.ad.RewardVideoManager;
import com.yc.dyss.config.AppConfig;
import com.yc.dyss.net.RequestCallback;
import com.yc.dyss.net.HttpRequest;
import com.yc.dyss.util.AppUtils;
import com.yc.dyss.view.BaseActivity;
import com.yc.dyss.view.MainActivity;
import com.yc.dyss.view.WxLoginActivity;
import com.yc.dyss.view.activity.bdnews.BdNewsCustomListActivity;
import com.yc.dyss.view.activity.bdnews.BdNewsListActivity;
import com.yc.dyss.view.dialog.RewardDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.Random;

public class LingQuanActivity extends BaseActivity
{
    /**
     * Countdown dialog of the task 30/31 flow; null means none is open, and showCountdownDialog
     * reuses an open one by rewriting its task text.
     */
    AlertDialog taskDialog;
    // 记录任务开始时间
    static long taskStartTime;
    // 累计任务时间
    static long accumulatedTime;
    /**
     * Sent as the ticket parameter by checkTaskResult; emptied whenever the 30/31 task is
     * rewarded, abandoned or closed.
     */
    static String taskTicket = "";
    /**
     * Package name captured by PackageAddedReceiver; the countdown dialog launches it and reads
     * its label, and checkTaskResult reads its foreground time.
     */
    static String targetPackage = "";
    /**
     * Set when the user leaves for the target app; checkTaskResult clears it on the next resume,
     * so each departure is checked at most once.
     */
    private static boolean awaitingReturn;

    /**
     * True only once the task-27 click request has returned a ticket; onComplete needs it to claim
     * the reward and clears it after use.
     */
    private boolean ticketReady = false;
    /**
     * Package recorded by InstallBroadcastReceiver for task 27; used to launch the trial and label
     * the dialogs, and emptied once the reward is fully granted.
     */
    private String installedPackage = "";
    private String installTicket = "";
    /**
     * Set by launchTargetApp; the next onResume clears it and sends the end call.
     */
    private boolean needsRewardRefresh = false;
    /**
     * Ticket from the start request of the latest task-27 trial, needed by submitEndTask, which
     * does nothing while it is empty.
     */
    private String endTicket = "";
    /** The row countdowns of the list now shown; a rebuilt list or leaving the screen cancels them. */
    private final ArrayList<CountDownTimer> rowTimers = new ArrayList<>();

    /**
     * Fetches the task-27 reward amounts and shows them in a non-cancelable dialog; its main
     * button starts the video-and-install flow with this dialog as the one to close on success.
     */
    private void showVideoTaskDialog() {
        HttpRequest req = new HttpRequest(mActivity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> jo) {
                AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
                Window window = dialog.getWindow();
                dialog.show();
                window.setContentView(R.layout.dialog_lingjinbi_video1);
                dialog.setCancelable(false);

                setText(window, R.id.coin, "+" + jo.get("coin"));
                setText(window, R.id.coupon2, "+" + jo.get("coupon"));

                window.findViewById(R.id.btn).setOnClickListener(v -> {
                    startVoiceTask(dialog);
                });
                window.findViewById(R.id.btn2).setOnClickListener(v -> {
                    dialog.dismiss();
                });
                window.findViewById(R.id.close).setOnClickListener(v -> {
                    dialog.dismiss();
                });
            }
        }, "GET");
        req.request("https://api.app.example/api/v2/videodown2/index?id=" + 27, null);
    }

    /**
     * Shared with the receivers and the task callbacks; 31 selects wall-clock timing, and any
     * other value selects foreground usage time.
     */
    static int taskId = 0;

    /**
     * The id is stored before the request because TaskDialogCallback and checkTaskResult read it
     * later from the static field.
     */
    private void startVideoTask(int taskId) {
        this.taskId = taskId;
        new HttpRequest(mActivity, new TaskDialogCallback(this), "GET")
                .request("https://api.app.example/api/v3/videodown3/index?id=" + this.taskId, null);
    }

    /**
     * Resets the per-attempt state, then plays reward video slot 25. A click on the ad asks the
     * click endpoint for a ticket at most once per attempt, since a non-empty installTicket skips
     * the request, and starts listening for an installed package. Completing the video claims the
     * reward with that ticket.
     */
    private void startVoiceTask(AlertDialog pdialog)
    {
        ticketReady = false;
        installTicket = "";
        installedPackage = "";
        RewardVideoManager.getInstance().showRewardVideo(mActivity, 25, "", new RewardVideoManager.RewardListener() {
                    @Override
                    public void onClick() {
                        // Repeated clicks on the ad are ignored once a ticket is held, so only one
                        // receiver and one ticket exist per attempt.
                        if (strempty(installTicket)) {
                            new HttpRequest(mActivity, new RequestCallback() {
                                @Override
                                public void onSuccess(ArrayMap<String, Object> jo) {
                                    installTicket = tostring(jo.get("ticket"));
                                    ticketReady = true;
                                    // The null check stops a second registration of the same
                                    // receiver when the click endpoint answers more than once.
                                    if (installReceiver == null) {
                                        installReceiver = new InstallBroadcastReceiver();
                                        IntentFilter intentFilter = new IntentFilter();
                                        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
                                        intentFilter.addDataScheme("package");
                                        mActivity.registerReceiver(installReceiver, intentFilter);
                                    }
                                }
                            }, "GET").request("https://api.app.example/api/v2/videodown2/click?id=" + 27, null);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Without a click ticket the completion earns nothing and only a toast is
                        // shown.
                        if (ticketReady)
                        {
                            ticketReady = false;
                            // Stops listening for installs here; an install receiver registered at
                            // the click would otherwise stay active after the video ends.
                            if (installReceiver != null) {
                                mActivity.unregisterReceiver(installReceiver);
                                installReceiver = null;
                            }

                            new HttpRequest(mActivity, new RequestCallback() {
                                @Override
                                public void onSuccess(ArrayMap<String, Object> jo) {
                                    pdialog.dismiss();
                                    // A response without budget_coin means the whole reward was
                                    // granted, so the trial package is forgotten; with it, part of
                                    // the reward waits on a trial of at least 60 seconds.
                                    if (!jo.containsKey("budget_coin")) {
                                        installedPackage = "";
                                        RewardDialog.getInstance()
                                                .show(mActivity, 0, parseint(jo.get("coin")), 0, parseint(jo.get("coupon")), "", "", new RewardDialog.RewardDialogListener() {
                                                    // Dialog监听消失，刷新任务
                                                    @Override
                                                    public void onDismiss() {
                                                        // Calling onResume reloads the list and runs the
                                                        // pending end and trial checks.
                                                        onResume();
                                                    }
                                                });
                                    } else {
                                        showRewardResultDialog(
                                                parseint(jo.get("coin")),
                                                parseint(jo.get("coupon")),
                                                parseint(jo.get("budget_coin")),
                                                parseint(jo.get("budget_coupon")),
                                                parseint(jo.get("time")));
                                    }
                                }
                            }).request("https://api.app.example/api/v2/videodown2/index", "id=" + 27 + "&" + "ticket=" + installTicket);
                            // The request body was already built with the ticket, so emptying it
                            // here makes the ticket single-use for the next attempt.
                            installTicket = "";
                        }
                        else
                        {
                            AppUtils.showToast(mActivity, "请按要求完成任务");
                        }
                    }
                }
        );

        // Fire-and-forget GET with no callback to the same index URL the dialog was built from.
        new HttpRequest(mActivity, null, "GET")
                .request("https://api.app.example/api/v2/videodown2/index?id=" + 27, null);
    }

    /**
     * Dialog for a reward still on hold: the immediate-reward rows are hidden, and the held
     * amounts and seconds already played are shown. The button launches the installed app again,
     * and closing drops the recorded package.
     */
    private void showPendingRewardDialog(final int budget_coin, final int budget_coupon, int time)
    {
        AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_lingjinbi_video2);
        dialog.setCancelable(false);

        window.findViewById(R.id.coinReward).setVisibility(View.GONE);
        window.findViewById(R.id.couponReward).setVisibility(View.GONE);

        setText(window, R.id.title, "待领奖励");
        setText(window, R.id.coinBudget, "金币:" + budget_coin);
        setText(window, R.id.couponBudget, "提现券:" + budget_coupon);
        setText(window, R.id.time, "已试玩" + time + "秒");
        setText(window, R.id.desc, "<b>领取说明：</b>点击下方按钮打开“<b><font color='#1B4CCD'>"+
                getAppLabel(installedPackage)+"</font></b>”<b>试玩60秒</b>以上，即可获得该奖励。");

        window.findViewById(R.id.btn).setOnClickListener(v -> {
            launchTargetApp(dialog);
        });
        window.findViewById(R.id.close).setOnClickListener(v -> {
            dialog.dismiss();
            installedPackage = "";
        });
    }

    /**
     * Shows the granted and the held amounts together; closing it opens showPendingRewardDialog
     * with the held part, so the trial can still be done.
     */
    private void showRewardResultDialog(final int coin, final int coupon, final int budgetCoin, final int budgetCoupon, final int time)
    {
        AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_lingjinbi_video2);
        dialog.setCancelable(false);

        setText(window, R.id.coin2, "+" + coin);
        setText(window, R.id.coupon2, "+" + coupon);

        setText(window, R.id.coinBudget, "金币:" + budgetCoin);
        setText(window, R.id.couponBudget, "提现券:" + budgetCoupon);
        setText(window, R.id.time, "已试玩" + time + "秒");
        setText(window, R.id.desc, "<b>领取说明：</b>点击下方按钮打开“<b><font color='#1B4CCD'>"+
                getAppLabel(installedPackage)+"</font></b>”<b>试玩60秒</b>以上，即可获得该奖励。");

        window.findViewById(R.id.btn).setOnClickListener(v -> {
            launchTargetApp(dialog);
        });
        window.findViewById(R.id.close).setOnClickListener(v -> {
            dialog.dismiss();
            showPendingRewardDialog(budgetCoin, budgetCoupon, time);
        });
    }

    /**
     * Loads the task list and the coupon header from one response; rows are rebuilt before the
     * header is updated.
     */
    final void refreshTaskList() {
        HttpRequest req = new HttpRequest(mActivity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> jo) {
                renderTaskItems(jo);
                renderCoupon(jo);
            }
        });

        req.request("https://api.app.example/api/v2/zhuan/coupon", null);
    }

    /**
     * Starts the voice-ad flow; VoiceAdTaskCallback loads the ad, and the reward is settled in
     * VoiceRewardListener.
     */
    private void requestVoiceAd() {
        new HttpRequest(mActivity, new VoiceAdTaskCallback(this), "GET")
                .request("https://api.app.example/api/v2/voice/index", null);
    }

    /**
     * Launches the installed package, marks that an end call is due on return, and asks the start
     * endpoint for a new ticket. If the response comes before the user returns, onResume sends the
     * end call; if it comes after, the callback sends it. Any exception during launch shows a
     * toast and skips the start request.
     */
    private void launchTargetApp(AlertDialog pdialog)
    {
        try {
            startActivity(mActivity.getPackageManager().getLaunchIntentForPackage(installedPackage));
            // 返回本页时调用 end 接口
            needsRewardRefresh = true;
            // The ticket arrives asynchronously, and the last trial's ticket is dropped meanwhile.
            // If the user came back before the response, the end call is sent once it arrives.
            endTicket = "";
            new HttpRequest(mActivity, new RequestCallback() {
                @Override
                public void onSuccess(ArrayMap<String, Object> jo) {
                    endTicket = tostring(jo.get("ticket"));
                    pdialog.dismiss();
                    if (!needsRewardRefresh) submitEndTask();
                }
            }, "GET").request("https://api.app.example/api/v2/videodown2/start?id=" + 27, null);
        } catch (Exception e) {
            AppUtils.showToast(mActivity, "找不到该APP，请勿卸载");
        }
    }

    /**
     * Sends the end call for the latest trial. A response without budget_coin grants the reward
     * and forgets the package; otherwise the held reward dialog is shown again with the updated
     * seconds.
     */
    private void submitEndTask() {
        if (strempty(endTicket)) {
            return;
        }
        new HttpRequest(mActivity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> jo) {
                if (!jo.containsKey("budget_coin")) {
                    installedPackage = "";
                    RewardDialog.getInstance()
                            .show(mActivity, 0, parseint(jo.get("coin")), 0, parseint(jo.get("coupon")), "", "", new RewardDialog.RewardDialogListener() {
                                // Dialog监听消失，刷新任务
                                @Override
                                public void onDismiss() {
                                    onResume();
                                }
                            });
                } else {
                    showPendingRewardDialog(parseint(jo.get("budget_coin")),
                            parseint(jo.get("budget_coupon")),
                            parseint(jo.get("time")));
                }
            }
        }).request("https://api.app.example/api/v2/videodown2/end", "id=" + 27 + "&" + "ticket=" + endTicket);
    }

    /**
     * Fills the coupon header; an empty tip hides the logo but keeps its space. The rate is read
     * as "done$total", so "3$10" shows "3/10" with a bar of max 10 at progress 3.
     */
    private void renderCoupon(ArrayMap<String, Object> jo) {
        ArrayMap coupon = (ArrayMap) jo.get("coupon");
        setText(R.id.couponNum, coupon.get("desc"));
        findViewById(R.id.couponLogo).setVisibility(strempty(coupon.get("tip")) ? View.INVISIBLE : View.VISIBLE);
        if (!strempty(coupon.get("rate")) && tostring(coupon.get("rate")).contains("$")) {
            String[] jinduA = tostring(coupon.get("rate")).split("\\$");
            setText(R.id.couponJd, jinduA[0] + "/" + jinduA[1]);
            ProgressBar bar = (ProgressBar) findViewById(R.id.couponProgress);
            bar.setMax(parseint(jinduA[1]));
            bar.setProgress(parseint(jinduA[0]));
        }
    }

    /**
     * 渲染任务列表
     */
    private void renderTaskItems(ArrayMap<String, Object> jo) {
        // Rows with st 3 are skipped; id 10 is the sign-in row and uses its own title views. Other
        // rows follow their status: st 0 is active and bound by bindTaskAction, st 1 is either
        // counting down or ready to claim, and any other st shows a gray button with
        // bindFallbackTaskAction.
        ArrayList<ArrayMap> itemlist = (ArrayList<ArrayMap>) jo.get("items");
        LinearLayout content = (LinearLayout) findViewById(R.id.content);
        content.removeAllViews();
        // Old rows' timers are cancelled before new ones start, so a finished timer from a removed
        // row cannot trigger another refresh.
        for (CountDownTimer t : rowTimers) t.cancel();
        rowTimers.clear();
        for (int i = 0; i < itemlist.size(); i++) {
            ArrayMap item = itemlist.get(i);
            int st = parseint(item.get("st"));
            int id = parseint(item.get("id"));
            if (st == 3) {
                continue;
            }
            final View itemView = View.inflate(mActivity, R.layout.item_lingjinbi, null);
            if (id == 10) {
                setText(itemView, R.id.texttitle, item.get("title"));
                setText(itemView, R.id.textdesc, item.get("desc"));
                itemView.setOnClickListener(v -> {
                    // Opened with request code 0; onActivityResult closes this screen when the
                    // child returns RESULT_OK.
                    startActivityForResult(new Intent(mContext, AppConfig.isLoggedIn ? QianDaoActivity.class : WxLoginActivity.class), 0);
                });
                ((ImageView) itemView.findViewById(R.id.logo)).setImageResource(st == 0 ? R.drawable.menu_icon_qiandao : R.drawable.menu_icon_qiandao_done);
                itemView.findViewById(R.id.textdesch).setVisibility(View.VISIBLE);
            }
            else {
                setText(itemView, R.id.title, item.get("title"));
                setText(itemView, R.id.desc, item.get("desc"));
                try {
                    // A numeric coupon shows as "+n" and is hidden at zero or below, e.g. "5"
                    // shows "+5" while "0" hides it; non-numeric text is shown as it is and hidden
                    // only when empty.
                    int hongbao = Integer.parseInt(tostring(item.get("coupon")));
                    setText(itemView, R.id.couponTxt2, "+" + hongbao);
                    itemView.findViewById(R.id.coupon2).setVisibility(hongbao > 0 ? View.VISIBLE : View.GONE);
                } catch (Exception err) {
                    setText(itemView, R.id.couponTxt2, item.get("coupon"));
                    itemView.findViewById(R.id.coupon2).setVisibility(strempty(item.get("coupon")) ? View.GONE : View.VISIBLE);
                }
                // Both high-reward views are shown only when the item has high equal to 1;
                // INVISIBLE keeps the row layout stable otherwise.
                itemView.findViewById(R.id.coupon3).setVisibility(item.containsKey("high") && parseint(item.get("high")) == 1 ? View.VISIBLE : View.INVISIBLE);
                itemView.findViewById(R.id.couponTxt3).setVisibility(item.containsKey("high") && parseint(item.get("high")) == 1 ? View.VISIBLE : View.INVISIBLE);
                try {
                    int coin = Integer.parseInt(tostring(item.get("jinbi")));
                    setText(itemView, R.id.coinTxt2, "+" + coin);
                    itemView.findViewById(R.id.coin2).setVisibility(coin > 0 ? View.VISIBLE : View.GONE);
                } catch (Exception err) {
                    setText(itemView, R.id.coinTxt2, item.get("jinbi"));
                    itemView.findViewById(R.id.coin2).setVisibility(strempty(item.get("jinbi")) ? View.GONE : View.VISIBLE);
                }
                // 任务进度展示
                if (!strempty(item.get("rate")) && tostring(item.get("rate")).contains("$")) {
                    String[] jinduA = tostring(item.get("rate")).split("\\$");
                    // Only id 23 formats both numbers through formatCount.
                    if (id == 23) {
                        setText(itemView, R.id.taskJd, AppUtils.formatCount(parseint(jinduA[0])) + "/" + AppUtils.formatCount(parseint(jinduA[1])));
                    } else {
                        setText(itemView, R.id.taskJd, jinduA[0] + "/" + jinduA[1]);
                    }
                    ProgressBar bar = (ProgressBar) itemView.findViewById(R.id.taskProg);
                    bar.setMax(parseint(jinduA[1]));
                    bar.setProgress(parseint(jinduA[0]));
                    itemView.findViewById(R.id.taskjdRel).setVisibility(View.VISIBLE);
                }
                if (st == 0) {
                    setText(itemView, R.id.btn, tostring(item.get("text")));
                    itemView.findViewById(R.id.btn).setBackgroundResource(R.drawable.button_lingquan_weilingqu);
                    itemView.findViewById(R.id.btn).setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.cat).setVisibility(View.GONE);
                    // 设置任务事件
                    bindTaskAction(id, itemView);
                } else if (st == 1) {
                    // A positive time means the reward unlocks later, e.g. time 90 runs a 90000 ms
                    // timer that updates the button every second and then reloads the list.
                    final int timeNum = parseint(item.get("time"));
                    if (timeNum > 0) {
                        // One timer per row, cancelled when the list is rebuilt. When it
                        // finishes, the whole list is refreshed, and the new list starts fresh
                        // timers.
                        rowTimers.add(new CountDownTimer(1000L * timeNum, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                setText(itemView, R.id.btn, AppUtils.formatTime((int) (millisUntilFinished + 1000)));
                            }

                            @Override
                            public void onFinish() {
                                // Skipped once the activity is destroyed, since the refresh would
                                // touch views of a dead screen.
                                if (!isDestroyed()) refreshTaskList();
                            }
                        }.start());
                        itemView.findViewById(R.id.btn).setBackgroundResource(R.drawable.button_lingquan_ekzc_gray);
                        itemView.findViewById(R.id.btn).setVisibility(View.VISIBLE);
                        itemView.findViewById(R.id.cat).setVisibility(View.GONE);
                    } else {
                        // A claimable row uses the whole row as the click target and swaps the
                        // button for the animated image.
                        itemView.setOnClickListener(v -> {
                            claimCoupon(id);
                        });
                        Glide.with(mActivity)
                                .asGif()
                                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                                .load(R.drawable.lingjinbi)
                                .into((ImageView) itemView.findViewById(R.id.cat));
                        itemView.findViewById(R.id.cat).setVisibility(View.VISIBLE);
                        itemView.findViewById(R.id.btn).setVisibility(View.GONE);
                    }
                } else {
                    bindFallbackTaskAction(id, itemView);
                    setText(itemView, R.id.btn, tostring(item.get("text")));
                    itemView.findViewById(R.id.btn).setBackgroundResource(R.drawable.button_lingquan_ekzc_gray);
                    itemView.findViewById(R.id.btn).setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.cat).setVisibility(View.GONE);
                }
                itemView.findViewById(R.id.righttubiao).setVisibility(View.VISIBLE);
            }
            content.addView(itemView);
        }
    }

    /**
     * Logged-out users are sent to login whatever the id. Otherwise each known id opens its
     * screen, switches the main tab, or starts a network task; ids not listed get no click
     * handler.
     */
    private void bindTaskAction(final int id, final View itemView) {
        if (!AppConfig.isLoggedIn) {
            itemView.setOnClickListener(v -> {
                startActivity(WxLoginActivity.class);
            });
            return;
        }
        switch (id) {
            case 5: {
                itemView.setOnClickListener(v -> {
                });

                break;
            }
            case 6:
            case 11:
            case 13: {
                itemView.setOnClickListener(v -> {
                    new HttpRequest(mActivity, new VideoDownTaskCallback(this, id), "GET")
                            .request("https://api.app.example/api/v2/videodown/index?id=" + id, null);
                });
                break;
            }
            case 9: {
                itemView.setOnClickListener(v -> {
                    new HttpRequest(mActivity, new ZhuanVideoCallback(this))
                            .request("https://api.app.example/api/v2/zhuan/video", "type=2");
                });
                break;
            }
            case 7: {
                itemView.setOnClickListener(v -> {
                    // Returns RESULT_OK before finishing so that the activity that started this
                    // one can react to the tab change.
                    MainActivity.selectTab(1);
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                });
                break;
            }
            case 15: {
                itemView.setOnClickListener(v -> {
                    requestVoiceAd();
                });
                break;
            }
            case 16: {
                itemView.setOnClickListener(v -> {
                    new HttpRequest(mActivity, new AliTaskCallback(this), "GET")
                            .request("https://api.app.example/api/v2/zhuan/aliaaa", null);
                });
                break;
            }
            case 18: {
                itemView.setOnClickListener(v -> {
                    new HttpRequest(mActivity, new MtTaskCallback(this), "GET")
                            .request("https://api.app.example/api/v2/zhuan/mt", null);
                });
                break;
            }
            case 14: {
                itemView.setOnClickListener(v -> {
                    startActivity(WebDouYinActivity.class);
                });
                break;
            }
            case 21: {
                itemView.setOnClickListener(v -> {
                    Intent intent = new Intent(mActivity, DetailActivity.class);
                    intent.putExtra("act", "kankan");
                    startActivity(intent);
                });
                break;
            }
            case 23: {
                itemView.setOnClickListener(v -> {
                    MainActivity.openVideoTab(1);
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                });
                break;
            }
            case 8: {
                itemView.setOnClickListener(v -> {
                    MainActivity.selectTabWithReload(0, true);
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                });
                break;
            }
            case 24: {
                itemView.setOnClickListener(v -> {
                    // Opens the news list with isfinsh false here, while bindFallbackTaskAction
                    // passes true for the same screens.
                    Intent intent = new Intent(mActivity, AppConfig.zhuanCustomRender ? BdNewsCustomListActivity.class : BdNewsListActivity.class);
                    intent.putExtra("isfinsh", false);
                    startActivity(intent);
                });
                break;
            }
            case 25: {
                itemView.setOnClickListener(v -> startScreenshotSdk());

                break;
            }
            case 22: {
                itemView.setOnClickListener(v -> {
                    Intent intent = new Intent(mActivity, VideoActivity.class);
                    intent.putExtra("isfinsh", false);
                    startActivity(intent);
                });
                break;
            }
            case 17: {
                itemView.setOnClickListener(v -> {
                    startActivity(WaiMaiActivity.class);
                });
                break;
            }
            case 26: {
                itemView.setOnClickListener(v -> {
                    startActivity(CsjNewsActivity.class);
                });
                break;
            }
            case 27: {
                // 视频广告
                itemView.setOnClickListener(v -> {
                    showVideoTaskDialog();
                });
                break;
            }
            case 30: {
                itemView.setOnClickListener(v -> {
                    startVideoTask(30);
                });
                break;
            }
            case 31: {
                itemView.setOnClickListener(v -> {
                    startVideoTask(31);
                });
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Click actions for rows in a completed or other state: a smaller set of ids, no login check,
     * and isfinsh true for the news and video screens. Tasks 16 and 18 use their fallback
     * callbacks.
     */
    private void bindFallbackTaskAction(final int id, final View v) {
        switch (id) {
            case 7: {
                v.setOnClickListener(v1 -> {
                    MainActivity.selectTab(1);
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                });
                break;
            }
            case 14: {
                v.setOnClickListener(v1 -> {
                    startActivity(WebDouYinActivity.class);
                });
                break;
            }
            case 16: {
                v.setOnClickListener(v1 -> {
                    new HttpRequest(mActivity, new AliTaskFallbackCallback(this), "GET")
                            .request("https://api.app.example/api/v2/zhuan/aliaaa", null);
                });
                break;
            }
            case 18: {
                v.setOnClickListener(v1 -> {
                    new HttpRequest(mActivity, new MtTaskFallbackCallback(this), "GET")
                            .request("https://api.app.example/api/v2/zhuan/mt", null);
                });
                break;
            }
            case 21: {
                v.setOnClickListener(v1 -> {
                    Intent intent = new Intent(mActivity, DetailActivity.class);
                    intent.putExtra("act", "kankan");
                    startActivity(intent);
                });
                break;
            }
            case 23: {
                v.setOnClickListener(v1 -> {
                    MainActivity.openVideoTab(1);
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                });
                break;
            }
            case 8: {
                v.setOnClickListener(v1 -> {
                    MainActivity.selectTabWithReload(0, true);
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                });
                break;
            }
            case 24: {
                v.setOnClickListener(v1 -> {
                    Intent intent = new Intent(mActivity, AppConfig.zhuanCustomRender ? BdNewsCustomListActivity.class : BdNewsListActivity.class);
                    intent.putExtra("isfinsh", true);
                    startActivity(intent);
                });
                break;
            }
            case 25: {
                v.setOnClickListener(v1 -> startScreenshotSdk());
                break;
            }
            case 22: {
                v.setOnClickListener(v1 -> {
                    Intent intent = new Intent(mActivity, VideoActivity.class);
                    intent.putExtra("isfinsh", true);
                    startActivity(intent);
                });
                break;
            }
            case 26: {
                v.setOnClickListener(v1 -> {
                    startActivity(CsjNewsActivity.class);
                });
                break;
            }
            default:
                break;
        }
    }

    /**
     * Starts the screenshot-task SDK for the current user. It identifies the device by OAID when
     * one is known, otherwise by device id. Any exception is printed and swallowed, so a failed
     * start does nothing visible.
     */
    private void startScreenshotSdk() {
        try {
            MokuOptions mokuOptions = new MokuOptions();
            mokuOptions.putString("userId", tostring(AppConfig.userInfo.get("uuid")));
            mokuOptions.putString("appId", "");
            mokuOptions.putString("appSecret", "");
            if (!strempty(AppConfig.oaidValue)) {
                mokuOptions.putString("oaid", AppConfig.oaidValue);
            } else {
                mokuOptions.putString("imei", AppConfig.deviceId);
            }
            mokuOptions.putInteger("cutInType", 0);
            mokuOptions.putString("titleText", "截图任务");
            mokuOptions.putString("titleColor", "#1B4CCD");
            mokuOptions.putString("statusBarColor", "#1B4CCD");
            mokuOptions.putString("titleBackColor", "#ffffff");
            mokuOptions.putString("titleTextColor", "#ffffff");
            MokuHelper.startSdk(mActivity, mokuOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered outside this file; it unregisters itself after the first install, and the task
     * dialog's close button and onDestroy also release it.
     */
    PackageAddedReceiver packageAddedReceiver;

    /**
     * Explains the watch-and-try requirement with the reward amounts. The button plays reward
     * video slot 16 for id 11, 20 for id 13 and 11 for any other id. It returns early on a
     * finishing activity, and any exception is only printed.
     */
    final void showTaskRequirementDialog(final int id, ArrayMap<String, Object> jo) {
        try {
            if (this.mActivity.isFinishing()) {
                return;
            }
            AlertDialog dialog = new AlertDialog.Builder(this.mActivity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_zxyyb);
            dialog.setCancelable(false);

            setText(window, R.id.coin, "+" + jo.get("coin"));
            setText(window, R.id.coupon2, "+" + jo.get("coupon"));

            setText(window, R.id.titleTxt, "任务要求");
            setText(window, R.id.content, "点击下面按钮观看完整视频，并下载视频里面的APP试玩60秒，如果视频里不是APP则点进去体验60秒。");
            window.findViewById(R.id.taskRequirement).setVisibility(View.VISIBLE);

            window.findViewById(R.id.btn).setOnClickListener(v -> {
                RewardVideoManager.getInstance().showRewardVideo(this.mActivity, id == 11 ? 16 : id == 13 ? 20 : 11, "", new TaskRewardVideoListener(this, dialog, id));
            });
            window.findViewById(R.id.close).setOnClickListener(v -> {
                dialog.dismiss();
            });
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Takes the package name from the "package:name" data string and records the trial start for
     * tasks 30/31: wall-clock ms for task 31, or that package's foreground total so far. It then
     * unregisters itself, so only the first install counts.
     */
    class PackageAddedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getDataString().split(":")[1];
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                targetPackage = packageName;
                taskStartTime = taskId == 31 ? System.currentTimeMillis() : getForegroundTime(targetPackage);
                if (packageAddedReceiver != null) {
                    mActivity.unregisterReceiver(packageAddedReceiver);
                    packageAddedReceiver = null;
                }
            }
        }
    }

    private InstallBroadcastReceiver installReceiver;
    /**
     * Records the first package installed after the task-27 ad click, reports the download to the
     * server, and unregisters itself so later installs are ignored.
     */
    public class InstallBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getDataString().split(":")[1];
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                installedPackage = packageName;
                new HttpRequest(mActivity, null, "GET").request("https://api.app.example/api/v2/videodown2/down?id=" + 27, null);
                if (installReceiver != null) {
                    mActivity.unregisterReceiver(installReceiver);
                    installReceiver = null;
                }
            }
        }
    }

    /**
     * Guides the user to the system usage-access screen, which tasks other than 31 need before
     * their trial can be timed.
     */
    final void showUsageAccessDialog() {
        AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_zxyyb);
        dialog.setCancelable(false);

        setText(window, R.id.title, "开启系统权限");
        setText(window, R.id.btn, "立即开启");
        setText(window, R.id.number, "1、在列表中找到<b>“" + getString(R.string.app_name) + "”</b><br/>2、开启<b>允许查看使用情况</b>访问权限<br/>3、返回本APP完成任务");
        window.findViewById(R.id.number).setVisibility(View.VISIBLE);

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
     * mode starts at 0, which equals AppOpsManager.MODE_ALLOWED, so on KITKAT or lower the
     * permission is reported as granted without a check.
     */
    final boolean hasUsageStatsPermission()
    {
        AppOpsManager appOpsManager = (AppOpsManager) mActivity.getSystemService(Context.APP_OPS_SERVICE);
        int mode = 0;
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion > Build.VERSION_CODES.KITKAT) {
            mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), mActivity.getPackageName());
        }
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Returns the package's total foreground ms over the last month, or 0 when the package has no
     * entry. The trial time is the difference of two readings, e.g. 120000 before and 185000 after
     * gives 65000.
     */
    final long getForegroundTime(String packageName)
    {
        long foregroundTime = 0;
        Calendar cal = Calendar.getInstance();
        long endTime = cal.getTimeInMillis();
        cal.add(Calendar.MONTH, -1); //1个月前
        long beginTime = cal.getTimeInMillis();
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) mActivity.getSystemService(Context.USAGE_STATS_SERVICE);
        Map<String, UsageStats> stats = mUsageStatsManager.queryAndAggregateUsageStats(beginTime, endTime);

        for(String name : stats.keySet())
        {
            if(name.equals(packageName))
            {
                UsageStats usageStats = stats.get(name);
                if (usageStats == null) continue;
                foregroundTime = usageStats.getTotalTimeInForeground();
            }
        }
        return foregroundTime;
    }

    /**
     * 检测任务结果
     */
    private void checkTaskResult()
    {
        if (!awaitingReturn)
        {
            return;
        }

        awaitingReturn = false;
        long taskTime = (taskId == 31 ? System.currentTimeMillis() : getForegroundTime(targetPackage))
                - taskStartTime;

        // 多次打开时累加时间
        if(taskId == 31)
        {
            taskTime += accumulatedTime;
            accumulatedTime = taskTime;
        }

        new HttpRequest(mActivity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> jo) {
                // 续任务
                if (jo.containsKey("time"))
                {
                    showCountdownDialog(parseint(jo.get("time")));
                }
                else {
                    if (taskDialog != null)
                    {
                        taskDialog.dismiss();
                        taskDialog = null;
                    }
                    taskStartTime = 0;
                    taskTicket = "";
                    targetPackage = "";
                    RewardDialog.getInstance().show(mActivity, 0, parseint(jo.get("coin")), 0, parseint(jo.get("coupon")), "", "", new RewardDialog.RewardDialogListener() {
                        @Override
                        public void onDismiss() {
                            onResume();
                        }
                    });
                }
            }
        }).request("https://api.app.example/api/v3/videodown3/index?id=" + taskId
                        + "&ticket=" + taskTicket
                        + "&t=" + taskTime
                        + String.format("%02d", new Random().nextInt(99))
                        + AppConfig.userInfo.get("uuid")
                , null);
    }

    /**
     * Shows or updates the dialog asking for more play; time is the seconds already counted, so 45
     * shows 15 seconds left. The button marks that a return is awaited, restarts the clock for
     * task 31 and launches the app; giving up or closing clears the shared static state.
     */
    final void showCountdownDialog(int time) {
        String appName = "刚才下载的APP";
        try {
            PackageManager pm = mActivity.getPackageManager();
            appName = pm.getApplicationLabel(pm.getApplicationInfo(targetPackage, PackageManager.GET_META_DATA)).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        String info;
        if(taskId == 30)
        {
            info = "1、打开<b>“" + appName + "”</b>并注册<br/>2、完成注册后体验<font color='#f32626'>"
                    + (60 - time) + "秒</font>";
        }
        else {
            info = "1、点击下方按钮打开<b>“" + appName + "”</b><br/>2、完成注册后体验<font color='#f32626'>" + (60 - time) + "秒</font>";
        }
        if (taskDialog != null) {
            setText(taskDialog.getWindow(), R.id.taskInfo, info);
        } else {
            taskDialog = new AlertDialog.Builder(mActivity).create();
            Window window = taskDialog.getWindow();
            taskDialog.show();
            window.setContentView(R.layout.dialog_zxyyb);
            taskDialog.setCancelable(false);

            setText(window, R.id.title, "还差一步◎即可领奖");
            setText(window, R.id.btn, "前往注册并体验");
            setText(window, R.id.btn2, "放弃奖励");
            setText(window, R.id.taskInfo, info);
            window.findViewById(R.id.link).setVisibility(View.VISIBLE);

            window.findViewById(R.id.btn).setOnClickListener(v -> {
                awaitingReturn = true;
                if(taskId == 31) {
                    taskStartTime = System.currentTimeMillis();
                }
                try {
                    startActivity(mActivity.getPackageManager().getLaunchIntentForPackage(targetPackage));
                } catch (Exception e) {
                    AppUtils.showToast(mActivity, "找不到该APP，请勿卸载");
                }
            });
            window.findViewById(R.id.btn2).setOnClickListener(v -> {
                taskDialog.dismiss();
                taskDialog = null;
                taskStartTime = 0;
                taskTicket = "";
                targetPackage = "";
            });
            window.findViewById(R.id.btn2).setVisibility(View.VISIBLE);
            window.findViewById(R.id.close).setOnClickListener(v -> {
                taskDialog.dismiss();
                taskDialog = null;
                taskStartTime = 0;
                taskTicket = "";
                targetPackage = "";
            });
        }
    }

    /**
     * Claims a finished task's reward, reloads the list at once, and shows the reward with the
     * server's double flag and ticket.
     */
    private void claimCoupon(int id) {
        new HttpRequest(mActivity, new RequestCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> jo) {
                refreshTaskList();
                RewardDialog.getInstance().show(mContext, parseint(jo.get("double")), parseint(jo.get("coin")), 0, parseint(jo.get("coupon")), tostring(jo.get("ticket")), "", new RewardDialog.RewardDialogListener() {
                    @Override
                    public void onDismiss() {
                        onResume();
                    }
                });
            }
        }).request("https://api.app.example/api/v2/zhuan/done", "id=" + id);
    }

    /**
     * Any child returning RESULT_OK closes this screen and passes RESULT_OK on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * Cancels the row timers and releases any receiver still registered, since each is registered
     * on mActivity and would outlive this screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        for (CountDownTimer t : rowTimers) t.cancel();
        if (installReceiver != null) {
            mActivity.unregisterReceiver(installReceiver);
            installReceiver = null;
        }
        if (packageAddedReceiver != null) {
            mActivity.unregisterReceiver(packageAddedReceiver);
            packageAddedReceiver = null;
        }
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        findViewById(R.id.back).setOnClickListener(v -> finish());
    }

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_lingjinbi);
        setStatusBarFullTransparent(true);
        TextView view = findViewById(R.id.viewstatus);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) view.getLayoutParams();
        param.height = getStatusBarHeight();// 状态栏高度
        view.setLayoutParams(param);
    }

    /**
     * While the task 30 dialog is open, leaving the screen counts as going to the app, so the next
     * resume checks the trial even without the dialog button.
     */
    @Override
    public void onPause() {
        super.onPause();
        // 如果已领取任务，需要标记为等待跳转返回
        if (taskDialog != null && taskId == 30) {
            awaitingReturn = true;
        }
    }

    /**
     * The list is reloaded first, then a pending task-27 end call is sent, then a returned 30/31
     * trial is checked.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshTaskList();
        if (needsRewardRefresh) {
            needsRewardRefresh = false;
            submitEndTask();
        }
        checkTaskResult();
    }


    /**
     * Returns the installed app's label, or the fixed fallback text when the package is not found.
     */
    public String getAppLabel(String packageName) {
        PackageManager pm = mActivity.getPackageManager();
        String appName = "\u521a\u624d\u4e0b\u8f7d\u7684APP";
        try {
            appName = pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appName;
    }
}
