/*
 * Daily sign-in screen: each onResume fetches the sign-in state with a GET request and rebuilds
 * the sign button, a row of day columns with reward badges, and a list of streak red envelopes.
 * Tapping the unsigned button shows a rewarded video, signs in at once, or opens a task dialog,
 * depending on the "adv" and "task_total" fields. requestSign posts the sign-in and shows
 * RewardDialog, whose dismissal calls onResume to reload everything. The signDialog field is
 * shared by the task dialog and its row handlers, and RESULT_OK from a task row or a child screen
 * is passed on to this screen's caller.
 */
package com.yc.dyss.view.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.pangrowthsdk.R;
import com.yc.dyss.ad.NativeAdManager;
import com.yc.dyss.ad.RewardVideoManager;
import com.yc.dyss.net.HttpRequest;
import com.yc.dyss.net.RequestCallback;
import com.yc.dyss.util.AppUtils;
import com.yc.dyss.view.BaseActivity;
import com.yc.dyss.view.MainActivity;
import com.yc.dyss.view.dialog.RewardDialog;
import com.yc.dyss.view.dialog.ShareDialog;

import java.util.ArrayList;

public class QianDaoActivity extends BaseActivity {
	/**
	 * Holds the task dialog most recently built by showTaskDialog, so its button, close icon and
	 * task rows can dismiss it; each new task dialog replaces the reference.
	 */
	private AlertDialog signDialog;

    /**
     * Created in onLoad and released in onDestroy.
     */
    private NativeAdManager adManager;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check covers the case where onDestroy runs without onLoad having created the
        // manager.
        if (null != adManager) {
            adManager.destroy();
        }
    }

    @Override
	protected void onLoad(Bundle saveInstanceState) {

        adManager = new NativeAdManager(mContext);
        adManager.bindContainer((LinearLayout) findViewById(R.id.adv_layout));

		findViewById(R.id.back).setOnClickListener(v -> {
			finish();
        });
		
		findViewById(R.id.rules).setOnClickListener(v -> showTipsDialog("规则说明","1.连续签到365天，领1000元现金红包，可提现；<br/>2.连续签到还能获得几个小红包，拆开直接到账您的微信钱包，部分被风控命中的用户会直接存入余额；<br/>3.需完成页面指定的小任务才能成功签到，禁止通过作弊等手段签到，一经发现则冻结收入并拉黑处理。","好的",true,null));
	}

	@Override
	protected void onLoadContentView() {
		setContentView(R.layout.activity_qiandao);
		setStatusBarFullTransparent(true);
		// The status bar is made transparent, so this view takes the status bar height to keep
		// content below it; its parent must be a LinearLayout or the cast on the next line throws.
		TextView status_bar_fix = (TextView) findViewById(R.id.status_bar_fix);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) status_bar_fix.getLayoutParams();
		layoutParams.height = getStatusBarHeight();
		status_bar_fix.setLayoutParams(layoutParams);
	}

	/**
	 * Builds the task list dialog. The bottom button acts only when task_progress equals
	 * task_total; at 2/3 it is grey and does nothing. Any exception while building is printed and
	 * the dialog may be left half filled.
	 */
	private void showTaskDialog(final ArrayList<ArrayMap<String, Object>> task,int task_total,int task_progress) {
		try{
			if(isFinishing())
				return;
			signDialog = new AlertDialog.Builder(mActivity).create();
			Window window = signDialog.getWindow();
			// The content layout is set after show(), because AlertDialog installs its own layout
			// when first shown and would replace one set earlier.
			signDialog.show();
			window.setContentView(R.layout.dialog_sign_task);
			signDialog.setCancelable(false);
			setText(window,R.id.tip,"("+task_progress+"/"+task_total+")");
			setText(window,R.id.btn,task_total == task_progress ? "立即签到" : "完成上述任务并签到");
			((TextView)window.findViewById(R.id.btn)).setTextColor(Color.parseColor(task_total == task_progress ? "#ffffff" : "#666666"));
			window.findViewById(R.id.btn).setBackgroundResource(task_total == task_progress ? R.drawable.qd_task_dialog_btn_done : R.drawable.qd_task_dialog_btn);
			window.findViewById(R.id.btn).setOnClickListener(view -> {
                if(task_total == task_progress){
                    requestSign(signDialog);
                }
            });
			window.findViewById(R.id.close).setOnClickListener(view -> signDialog.dismiss());
			LinearLayout resultLayout = (LinearLayout) window.findViewById(R.id.content);
			// Rows are cleared before the loop so that only this call's tasks are listed.
			resultLayout.removeAllViews();
			for(int i=0;i<task.size();i++) {
				ArrayMap<String, Object> dataMap = task.get(i);
				View view = View.inflate(mActivity, R.layout.item_qd_task, null);
				final int num = parseint(dataMap.get("num"));
				int progress = parseint(dataMap.get("progress"));
				final int itemId = parseint(dataMap.get("id"));
				setText(view,R.id.title,dataMap.get("name"));
				setText(view,R.id.desc,dataMap.get("note"));
				// The count is red once any progress exists and grey at zero, e.g. "已完成0/3" in
				// grey.
				setText(view,R.id.progress,"<font color='"+(progress > 0 ? "#f93232" : "#999999")+"'>已完成" + progress+"/" + num + "</font>");
				// A task counts as done when progress reaches num; only unfinished rows get a
				// click handler.
				if(progress >= num){
					setText(view,R.id.btn,"已完成");
					view.findViewById(R.id.btn).setBackgroundResource(R.drawable.qd_task_btn_done);
				}else{
					setText(view,R.id.btn,"去完成");
					view.findViewById(R.id.btn).setBackgroundResource(R.drawable.qd_task_btn_go);
					view.setOnClickListener(v -> {
                        // Task ids other than 1 to 4 do nothing when tapped. Ids 2 and 3 switch
                        // the main tab and close this screen with RESULT_OK.
                        switch (itemId) {
                            case 1:
                                // Rewarded video of type 5 with no callback, so the sign-in state
                                // changes only on a later reload.
                                RewardVideoManager.getInstance().showRewardVideo(mContext, 5, "", null);
                                signDialog.dismiss();
                                break;
                            case 2:
                                MainActivity.selectTabWithReload(0, true);
                                setResult(RESULT_OK, new Intent());
                                finish();
                                break;
                            case 3:
                                MainActivity.selectTab(1);
                                setResult(RESULT_OK, new Intent());
                                finish();
                                break;
                            case 4:
                                startActivity(ShareDialog.class);
                                signDialog.dismiss();
                                break;
                        }

                    });
				}
				// Each task row is fixed at 60dp high.
				resultLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dp2px(mActivity, 60)));
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Envelope dialog: when unlocked, tapping posts the envelope id plus the common parameters and
	 * hands the dialog to RedEnvelopeCallback; when locked, tapping only shows tip as a toast.
	 */
	private void showRedEnvelopeDialog(String title,final int redid,final boolean unlocked,final String tip) {
		try{
			if(isFinishing())
				return;
			AlertDialog redEnvelopeDialog = new AlertDialog.Builder(mContext).create();
			Window window = redEnvelopeDialog.getWindow();
			redEnvelopeDialog.show();
			window.setContentView(R.layout.dialog_qd_envelope);
			redEnvelopeDialog.setCancelable(false);
			setText(window,R.id.text,title+"◎拆开到账微信");
			setText(window,R.id.desc,tip);
			// desc is always made visible, even when tip is the empty string passed for unlocked
			// envelopes.
			window.findViewById(R.id.desc).setVisibility(View.VISIBLE);
			((ImageView)window.findViewById(R.id.open)).setImageResource(unlocked ? R.drawable.qd_envelope_open : R.drawable.qd_envelope_locked);
			window.findViewById(R.id.open).setOnClickListener(view -> {
                if(unlocked) {
                    HttpRequest httpRequest = new HttpRequest(mContext, new RedEnvelopeCallback(QianDaoActivity.this, redEnvelopeDialog));
                    String url = "https://app.example/api/v2/reward/sign/red_envelope";
                    String params = "id="+redid+"&"+AppUtils.getCommonParams(mContext);
                    httpRequest.request(url,params);
                }else{
                    showToast(tip);
                }
            });
			window.findViewById(R.id.close).setOnClickListener(view -> redEnvelopeDialog.dismiss());
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows how many days remain; the go button only repeats the same tip as a toast.
	 */
	private void showSignTipDialog(final String tip) {
		try{
			if(isFinishing())
				return;
			AlertDialog signTipDialog = new AlertDialog.Builder(mContext).create();
			Window window = signTipDialog.getWindow();
			signTipDialog.show();
			window.setContentView(R.layout.dialog_sign_tip);
			signTipDialog.setCancelable(false);
			setText(window,R.id.desc,tip);
			window.findViewById(R.id.go).setOnClickListener(view -> showToast(tip));
            window.findViewById(R.id.close).setOnClickListener(view -> signTipDialog.dismiss());
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * type picks the layout: 3 shows the ticket icon, 2 hides the icon and shows the balance text
	 * and a button to TiXianActivity, 1 shows the time view and the delayed-arrival text, and any
	 * other value shows the paid-to-wallet text.
	 */
	final void showWithdrawDialog(String amount,int type){
		AlertDialog withdrawDialog = new AlertDialog.Builder(mContext).create();
		Window window = withdrawDialog.getWindow();
		withdrawDialog.show();
		window.setContentView(R.layout.dialog_withdraw_result);
		withdrawDialog.setCancelable(false);
		setText(window,R.id.withdraw_amount,amount);
		((ImageView)window.findViewById(R.id.icon)).setImageResource(type == 3 ? R.drawable.qd_withdraw_icon_ticket : R.drawable.qd_withdraw_icon);
		window.findViewById(R.id.icon).setVisibility(type == 2 ? View.GONE : View.VISIBLE);
		window.findViewById(R.id.time).setVisibility(type == 1 ? View.VISIBLE : View.GONE);
		setText(window,R.id.tip,type == 2 ? "已存入余额，可提现" : (type == 1 ? "<font color='#F21012'>*</font> 当前提现人数较多，大约10秒后到账微信" : "<font color='#F21012'>*</font> 已打款到您的微信钱包，请查看微信零钱明细"));
		window.findViewById(R.id.btn).setVisibility(type == 2 ? View.VISIBLE : View.GONE);
		window.findViewById(R.id.btn).setOnClickListener(view -> {
            // Started for a result with request code 0, so a RESULT_OK from it reaches
            // onActivityResult and closes this screen too.
            startActivityForResult(new Intent(mContext,TiXianActivity.class),0);
            withdrawDialog.dismiss();
        });
		window.findViewById(R.id.close).setOnClickListener(view -> withdrawDialog.dismiss());
	}
	
	/**
	 * qiandaoDialog is null when signing without a task dialog. On success the reward dialog gets
	 * double, coin, fragment, coupon and ticket; fragment must parse as a float or
	 * Float.parseFloat throws inside the callback.
	 */
	final void requestSign(final AlertDialog qiandaoDialog) {
		HttpRequest httpRequest = new HttpRequest(mActivity,new RequestCallback() {
			@Override
			public void onSuccess(ArrayMap<String, Object> dataMap) {
                if(qiandaoDialog != null)
                    qiandaoDialog.dismiss();
				RewardDialog.getInstance().show(mContext,parseint(dataMap.get("double")), parseint(dataMap.get("coin")), Float.parseFloat(tostring(dataMap.get("fragment"))), parseint(dataMap.get("coupon")), tostring(dataMap.get("ticket")), "签到成功", new RewardDialog.RewardDialogListener() {
					@Override
					public void onDismiss() {
						// Calling onResume directly reloads the sign data so the button shows the
						// signed state.
						QianDaoActivity.this.onResume();
					}
				});
			}
		});
		String url = "https://app.example/api/v2/reward/sign";
		// Same URL that loadSignData reads, but this HttpRequest is built without the "GET"
		// argument that loadSignData passes.
		httpRequest.request(url,null);
	}
	
	final void loadSignData() {
		HttpRequest httpRequest = new HttpRequest(mActivity, new RequestCallback() {
			
			@Override
			public void onSuccess(ArrayMap<String, Object> dataMap) {
				setText(R.id.days,"已连续签到<font color='#FC0C0C'>" + dataMap.get("days") + "</font>天,继续努力~");
				
				// Boolean.parseBoolean gives true only for the text "true" in any case; a missing
				// or other value counts as unsigned.
				final boolean signed = Boolean.parseBoolean(tostring(dataMap.get("state")));
				if(signed){
					Glide.with(mActivity).load(R.drawable.qd_signed).into((ImageView)findViewById(R.id.sign));
				}else{
					Glide.with(mActivity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(dataMap.containsKey("adv") && parseint(dataMap.get("adv"))==1 ? R.drawable.qd_sign_ad : R.drawable.qd_sign).into((ImageView)findViewById(R.id.sign));
				}
				// Order of checks: an ad flag of 1 shows a rewarded video with AdRewardCallback,
				// then a task_total of 0 signs at once, otherwise the task dialog opens. Once
				// signed, taps do nothing.
				findViewById(R.id.sign).setOnClickListener(view -> {
                    if(!signed){
                        if(dataMap.containsKey("adv") && parseint(dataMap.get("adv"))==1){
                            RewardVideoManager.getInstance().showRewardVideo(mContext, 2, "", new AdRewardCallback(QianDaoActivity.this));
                        }else if(parseint(dataMap.get("task_total")) == 0) {
                            requestSign(null);
                        }else{
                            showTaskDialog((ArrayList<ArrayMap<String, Object>>) dataMap.get("task"),parseint(dataMap.get("task_total")),parseint(dataMap.get("task_progress")));
                        }
                    }
                });
				
				ArrayList<ArrayMap<String, Object>> itemsList = (ArrayList<ArrayMap<String, Object>>) dataMap.get("items");
				LinearLayout weekLayout = (LinearLayout) findViewById(R.id.week);
				// Both containers are cleared because this runs on every resume; without it
				// columns and badges would pile up.
				weekLayout.removeAllViews();
				RelativeLayout desc = (RelativeLayout) findViewById(R.id.badge_strip);
				desc.removeAllViews();
				// seven day columns across the screen width minus 48dp
				int itemwidth = (mActivity.getWindowManager().getDefaultDisplay().getWidth() - AppUtils.dp2px(mActivity,48))/7;
				for(int i=0;i<itemsList.size();i++) {
					View view = View.inflate(mActivity, R.layout.item_qd_day, null);
					String days = tostring(itemsList.get(i).get("days"));
					if(days.equals("今天")){
						setText(view,R.id.day,"<font color='#4660F5'>今天</font>");
					}else if(Boolean.parseBoolean(tostring(itemsList.get(i).get("status")))){
						setText(view,R.id.day,"<font color='#999999'>"+days+"</font>");
					}else{
						setText(view,R.id.day,"<font color='#333333'>"+days+"</font>");
					}
					// Each day label is tagged "txt" plus its index so it can be found later.
					view.findViewById(R.id.day).setTag("txt"+i);
					// status true selects the "on" drawable for the coin, ticket and fragment
					// images alike.
					if(Boolean.parseBoolean(tostring(itemsList.get(i).get("coin")))){
						((ImageView)view.findViewById(R.id.coin)).setImageResource(Boolean.parseBoolean(tostring(itemsList.get(i).get("status"))) ? R.drawable.qd_coin_on : R.drawable.qd_coin_off);
						view.findViewById(R.id.coin).setVisibility(View.VISIBLE);
					}
					// A ticket day hides the coin and adds a 64x18dp badge to badge_strip, tagged
					// i+"_daliang". Its left margin centres it over column i and shifts it 10dp:
					// with 133px columns and density 3, column 2 gives 266 + (133 - 192) / 2 + 30
					// = 266 - 29 + 30 = 267px.
					if(Boolean.parseBoolean(tostring(itemsList.get(i).get("ticket")))){
						view.findViewById(R.id.coin).setVisibility(View.GONE);
						((ImageView)view.findViewById(R.id.suipian)).setImageResource(Boolean.parseBoolean(tostring(itemsList.get(i).get("status"))) ? R.drawable.qd_ticket_on : R.drawable.qd_ticket_off);
						view.findViewById(R.id.suipian).setVisibility(View.VISIBLE);
						ImageView daliangTicketIV = new ImageView(mActivity);
						daliangTicketIV.setTag(i+"_daliang");
						daliangTicketIV.setImageResource(R.drawable.qd_ticket_badge);
						RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(AppUtils.dp2px(mActivity, 64), AppUtils.dp2px(mActivity, 18));
						badgeParams.leftMargin = (i*itemwidth) + ((itemwidth - AppUtils.dp2px(mActivity, 64))/2) + AppUtils.dp2px(mActivity, 10);
						desc.addView(daliangTicketIV, badgeParams);
					}
					// Same as the ticket case with a 51dp badge tagged i+"_suipian"; when both
					// flags are set, both badges are added first.
					if(Boolean.parseBoolean(tostring(itemsList.get(i).get("fragment")))){
						view.findViewById(R.id.coin).setVisibility(View.GONE);
						((ImageView)view.findViewById(R.id.suipian)).setImageResource(Boolean.parseBoolean(tostring(itemsList.get(i).get("status"))) ? R.drawable.qd_fragment_on : R.drawable.qd_fragment_off);
						view.findViewById(R.id.suipian).setVisibility(View.VISIBLE);
						ImageView suipianIV = new ImageView(mActivity);
						suipianIV.setTag(i+"_suipian");
						suipianIV.setImageResource(R.drawable.qd_fragment_badge);
						RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(AppUtils.dp2px(mActivity, 51), AppUtils.dp2px(mActivity, 18));
						badgeParams.leftMargin = (i*itemwidth) + ((itemwidth - AppUtils.dp2px(mActivity, 51))/2) + AppUtils.dp2px(mActivity, 10);
						desc.addView(suipianIV, badgeParams);
					}
					
					// When a day has both ticket and fragment, a combined image is used and the
					// ticket badge added above is found by its tag and hidden, leaving only the
					// fragment badge.
					if(Boolean.parseBoolean(tostring(itemsList.get(i).get("ticket"))) && Boolean.parseBoolean(tostring(itemsList.get(i).get("fragment")))){
						((ImageView)view.findViewById(R.id.suipian)).setImageResource(Boolean.parseBoolean(tostring(itemsList.get(i).get("status"))) ? R.drawable.qd_ticket_fragment_on : R.drawable.qd_ticket_fragment_off);
						view.findViewById(R.id.suipian).setVisibility(View.VISIBLE);
						View daliangTicketIV = desc.findViewWithTag(i+"_daliang");
						daliangTicketIV.setVisibility(View.GONE);
					}
					
					weekLayout.addView(view, new LinearLayout.LayoutParams(itemwidth, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
				
				findViewById(R.id.turntable).setVisibility(View.VISIBLE);
				
				// ext_items are the streak envelopes; the current streak in "days" is compared
				// with each entry's "days".
				ArrayList<ArrayMap<String, Object>> redEnvelopeList = (ArrayList<ArrayMap<String, Object>>) dataMap.get("ext_items");
				LinearLayout redEnvelopeLayout = (LinearLayout) findViewById(R.id.redenvelope);
				redEnvelopeLayout.removeAllViews();
				for(int i=0;i<redEnvelopeList.size();i++) {
					View view = View.inflate(mActivity, R.layout.item_qd_envelope, null);
					final ArrayMap<String, Object> itemDataMap = redEnvelopeList.get(i);
					// the 365-day entry is the jackpot and is withdrawn rather than opened
					if(parseint(itemDataMap.get("days")) == 365){
						view.findViewById(R.id.jackpot).setVisibility(View.VISIBLE);
					}else{
						setText(view,R.id.tag,itemDataMap.get("tip"));
						view.findViewById(R.id.tag).setVisibility(View.VISIBLE);
					}
					setText(view,R.id.desc,itemDataMap.get("desc"));
					setText(view,R.id.envelope_day,"第"+itemDataMap.get("days")+"天");
					ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
					// The bar runs from 0 to the entry's day count and is filled to the current
					// streak, e.g. a 5-day streak on a 7-day entry shows 5 of 7.
					progressBar.setMax(parseint(itemDataMap.get("days")));
					progressBar.setProgress(parseint(dataMap.get("days")));
					setText(view,R.id.envelope_button,parseint(itemDataMap.get("days")) == 365 ? "提现" : "拆开");
					
					// Reached entries get the "on" button and a visible dragon; tapping a reached
					// envelope opens it unlocked with an empty tip.
					if(parseint(dataMap.get("days")) >= parseint(itemDataMap.get("days"))){
						view.setOnClickListener(v -> {
                            if(parseint(itemDataMap.get("days")) != 365){
                                showRedEnvelopeDialog(tostring(itemDataMap.get("tip")),parseint(itemDataMap.get("id")),true,"");
                            }
                        });
						view.findViewById(R.id.envelope_button).setBackgroundResource(R.drawable.qd_envelope_btn_on);
						view.findViewById(R.id.dragon).setVisibility(View.VISIBLE);
					}else{
						view.setOnClickListener(v -> {
                            if(parseint(itemDataMap.get("days")) == 365){
                                // E.g. a 40-day streak gives "还需连续签到325天" for the 365-day entry.
                                showSignTipDialog("还需连续签到"+(parseint(itemDataMap.get("days"))-parseint(dataMap.get("days")))+"天");
                            }else{
                                showRedEnvelopeDialog(tostring(itemDataMap.get("tip")),parseint(itemDataMap.get("id")),false,"还需连续签到"+(parseint(itemDataMap.get("days"))-parseint(dataMap.get("days")))+"天");
                            }
                        });
						view.findViewById(R.id.envelope_button).setBackgroundResource(R.drawable.qd_envelope_btn_off);
						view.findViewById(R.id.dragon).setVisibility(View.INVISIBLE);
					}
					// The dragon animation is loaded for every row, including locked rows where it
					// is invisible.
					Glide.with(mActivity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.qd_dragon).into((ImageView)view.findViewById(R.id.dragon));
					redEnvelopeLayout.addView(view);
				}
				
				// The envelope section is hidden when ext_items is empty.
				findViewById(R.id.hongbao).setVisibility(redEnvelopeList.size() > 0 ? View.VISIBLE : View.GONE);
				
			}
		},"GET");
		httpRequest.request("https://app.example/api/v2/reward/sign",null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK is passed on to this screen's caller before closing.
		if(resultCode==RESULT_OK){
		    setResult(RESULT_OK,new Intent());
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here refreshes the page after returning from another screen and after
		// RewardDialog's dismissal calls onResume directly.
		loadSignData();
	}
	
}
