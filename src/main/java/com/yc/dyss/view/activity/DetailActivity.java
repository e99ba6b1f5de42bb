/*
 * Shows one paged list of account records, and the kind of list comes from the "act" intent extra,
 * which defaults to "tixian". onLoadContentView must read that extra before onLoad runs, because
 * listType then picks the title, page size, API path, row layout, empty message and list header.
 * onLoad wires the list and header and makes the first loadData call. Each scroll-load raises page
 * and appends rows to items, while a page-1 load replaces them. The shared adapter draws items
 * according to listType. Results from the kankan detail screen and the TiXianActivity screen come
 * back through onActivityResult, and onResume and setProFile keep the header in step with the
 * user's data.
 */
package com.yc.dyss.view.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.yc.dyss.R;
import com.yc.dyss.config.AppConfig;
import com.yc.dyss.net.RequestCallback;
import com.yc.dyss.net.HttpRequest;
import com.yc.dyss.util.AppUtils;
import com.yc.dyss.pull.PullToRefreshBase;
import com.yc.dyss.pull.PullToRefreshListView;
import com.yc.dyss.view.BaseActivity;
import com.yc.dyss.view.dialog.RewardDialog;

import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends BaseActivity {
	/**
	 * One-based page sent as the page query value: onPullUpToRefresh raises it before loading, the
	 * error callbacks lower it again, and refresh resets it to 1.
	 */
	private int page = 1;
	/**
	 * Sent as per_page and also used as the more-data test; onLoadContentView raises it to 30 for
	 * jinbi and 200 for kankan.
	 */
	private int pageSize = 15;
	/**
	 * Rows gathered across all loaded pages; the adapter and the click handler both index straight
	 * into this list.
	 */
	private List<ArrayMap<String, Object>> items = new ArrayList<>();
	/**
	 * Any value other than the five named kinds falls through to the tixian title, path, layout
	 * and message.
	 */
	private String listType = "tixian";
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private View headerView;
	/**
	 * Set from the size of the last page; jinbi rows also read it to decide whether the last row
	 * shows the end marker.
	 */
	private boolean hasMoreData = true;
	/**
	 * Flips between 0 and 1 to swap the suipian header's toggle image and title.
	 */
	private int toggleIndex = 0;
	/**
	 * Set when the jinbi header opens TiXianActivity, so the next onResume reloads from page 1.
	 */
	private boolean pendingRefresh = false;
	private AlertDialog alertDialog;
	/**
	 * Index into items, with the header offset already removed, of the kankan row that was opened;
	 * -1 means none is pending.
	 */
	private int clickedPosition = -1;
	/**
	 * One adapter serves every list kind. Because getView reuses convertView, each branch sets or
	 * clears every visibility and background it touches, so a recycled row carries no state over
	 * from its last use.
	 */
	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		@SuppressLint("CheckResult")
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = LayoutInflater.from(mContext).inflate(getItemLayoutId(), null);
			} else {
				view = convertView;
			}
			if (items != null && items.size() != 0 && items.get(position) != null) {
				ArrayMap<String, Object> item = items.get(position);
				if (listType.equals("yaoqing")) {
					setText(view, R.id.record_nickname, item.get("nickname"));
					setText(view, R.id.record_time, item.get("time"));
					ImageView avatar = (ImageView) view.findViewById(R.id.record_avatar);
					BaseRequestOptions<RequestOptions> options = new RequestOptions();
					options.transform(new CircleCrop());
					// Skips the avatar load once the activity is finishing.
					if (!mActivity.isFinishing()) {
						Glide.with(mContext).load(item.get("avatar")).apply(options).into(avatar);
					}
				} else if (listType.equals("jinbi")) {
					// Records are grouped by day: the first record of a day shows the date header
					String[] dateTime = tostring(item.get("time")).split(" ");
					// Height in dp of the vertical timeline for this row. For example, a first row
					// in a one-item list gets 12 + 57 + 25 = 94.
					int lineHeight;
					// The first row always opens a day group, and it is labelled with the today
					// text when its date matches today's yyyy-MM-dd.
					if (position == 0) {
						if (dateTime[0].equals(AppUtils.formatNow("yyyy-MM-dd"))) {
							setText(view, R.id.record_date, "今日");
						} else {
							setText(view, R.id.record_date, dateTime[0]);
						}
						view.findViewById(R.id.record_date_header).setVisibility(View.VISIBLE);
						view.findViewById(R.id.top).setVisibility(View.VISIBLE);
						view.findViewById(R.id.bottom).setVisibility(View.VISIBLE);
						// On the first row the end marker shows only when this is the sole row;
						// hasMoreData is not consulted here.
						view.findViewById(R.id.record_end).setVisibility(items.size() == 1 ? View.VISIBLE : View.GONE);
						lineHeight = (items.size() == 1 ? 12 : 0) + 57 + 25;
					} else {
						// Days are compared by the text before the first space in "time", so
						// "time" must hold a date and a time separated by a space, or dateTime[1]
						// below fails.
						String[] previousDateTime = tostring(items.get(position - 1).get("time")).split(" ");
						if (!dateTime[0].equals(previousDateTime[0])) {
							setText(view, R.id.record_date, dateTime[0]);
							view.findViewById(R.id.record_date_header).setVisibility(View.VISIBLE);
							view.findViewById(R.id.top).setVisibility(View.VISIBLE);
							view.findViewById(R.id.bottom).setVisibility(View.VISIBLE);
							view.findViewById(R.id.record_end).setVisibility(!hasMoreData && position == items.size() - 1 ? View.VISIBLE : View.GONE);
							// A row that starts a new day gets a 94 dp line.
							lineHeight = 94;
						} else {
							view.findViewById(R.id.record_date_header).setVisibility(View.GONE);
							view.findViewById(R.id.top).setVisibility(View.GONE);
							view.findViewById(R.id.bottom).setVisibility(View.GONE);
							view.findViewById(R.id.record_end).setVisibility(!hasMoreData && position == items.size() - 1 ? View.VISIBLE : View.GONE);
							// A row in the middle of a day gets 25 dp, or 37 when it is the final
							// row and the end marker shows.
							lineHeight = (!hasMoreData && position == items.size() - 1 ? 12 : 0) + 25;
						}
					}
					setText(view, R.id.record_time, dateTime[1]);
					setText(view, R.id.record_note, item.get("category"));
					setText(view, R.id.kuaijie_jinbi, item.get("num"));
					TextView line = (TextView) view.findViewById(R.id.record_timeline);
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) line.getLayoutParams();
					// The first row's line starts 19 dp lower and is 19 dp shorter, so its bottom
					// stays in place; for example, 94 becomes 75 with a 19 dp top margin.
					layoutParams.height = diptopx(position == 0 ? lineHeight - 19 : lineHeight);
					layoutParams.topMargin = position == 0 ? diptopx(19) : 0;
					line.setLayoutParams(layoutParams);
				} else if (listType.equals("tixianquan")) {
					// Only row 0 shows the header. The first row gets the rounded first-row
					// drawable on top, the last row gets it on the bottom, and other rows are
					// plain white. A one-row list takes only the first-row branch.
					view.findViewById(R.id.record_header).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
					if (position == 0) {
						// Clearing the colour before setting the resource, and the resource before
						// setting the colour, removes whichever background a recycled row had.
						view.findViewById(R.id.top).setBackgroundColor(0);
						view.findViewById(R.id.top).setBackgroundResource(R.drawable.record_row_first_bg);
						view.findViewById(R.id.bottom).setBackgroundResource(0);
						view.findViewById(R.id.bottom).setBackgroundColor(Color.parseColor("#ffffff"));
					} else if (position == items.size() - 1) {
						view.findViewById(R.id.bottom).setBackgroundColor(0);
						view.findViewById(R.id.bottom).setBackgroundResource(R.drawable.record_row_last_bg);
						view.findViewById(R.id.top).setBackgroundResource(0);
						view.findViewById(R.id.top).setBackgroundColor(Color.parseColor("#ffffff"));
					} else {
						view.findViewById(R.id.top).setBackgroundResource(0);
						view.findViewById(R.id.top).setBackgroundColor(Color.parseColor("#ffffff"));
						view.findViewById(R.id.bottom).setBackgroundResource(0);
						view.findViewById(R.id.bottom).setBackgroundColor(Color.parseColor("#ffffff"));
					}
					setText(view, R.id.title, tostring(item.get("category")));
					setText(view, R.id.num, tostring(item.get("num")));
					setText(view, R.id.record_time, item.get("time"));
				} else if (listType.equals("suipian")) {
					// The background is wiped first so that a recycled first or last row does not
					// keep its drawable.
					view.findViewById(R.id.bg).setBackgroundColor(0);
					view.findViewById(R.id.bg).setBackgroundResource(0);
					if (position == 0) {
						view.findViewById(R.id.bg).setBackgroundResource(R.drawable.record_row_first_bg);
					} else if (position == items.size() - 1) {
						view.findViewById(R.id.bg).setBackgroundResource(R.drawable.record_row_last_bg);
					} else {
						view.findViewById(R.id.bg).setBackgroundColor(Color.parseColor("#ffffff"));
					}
					setText(view, R.id.title, tostring(item.get("category")));
					setText(view, R.id.num, tostring(item.get("num")));
					setText(view, R.id.record_time, item.get("time"));
				} else if (listType.equals("kankan")) {
					setText(view, R.id.kuaijie_jinbi, item.get("point"));
					// An is_ok of 1 marks the reward as already claimed, which sets the claimed
					// tip text and background; any other value shows the claimable state.
					if (parseint(item.get("is_ok")) == 1) {
						setText(view, R.id.tip, "明天可再领");
						view.findViewById(R.id.kuaijie_jinbi).setBackgroundResource(R.drawable.kankan_claimed_bg);
					} else {
						setText(view, R.id.tip, "点击领取");
						view.findViewById(R.id.kuaijie_jinbi).setBackgroundResource(R.drawable.kankan_claimable_bg);
					}
					setText(view, R.id.desc, item.get("desc_str"));
					setText(view, R.id.title, item.get("name"));
					setText(view, R.id.kankan_count, item.get("received_num") + "人已领取");
					if (!mActivity.isFinishing() && !strempty(item.get("imgurl"))) {
						Glide.with(mContext).load(tostring(item.get("imgurl"))).into((ImageView) view.findViewById(R.id.kankan_image));
					}
				} else {
					setText(view, R.id.record_note, tostring(item.get("note")));
					setText(view, R.id.record_remark, tostring(item.get("remark")));
					setText(view, R.id.record_time, item.get("time"));
				}
			}
			return view;
		}

		@Override
		public Object getItem(int position) {
			// Rows are read from items directly, so getItem and getItemId are never needed for
			// data.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0L;
		}
	};

	@Override
	protected void onLoadContentView() {
		setContentView(R.layout.activity_detail);
		setStatusBarFullTransparent(true);
		// The status view is sized to the status bar height so that content starts below the
		// transparent status bar.
		TextView status = findViewById(R.id.status);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) status.getLayoutParams();
		layoutParams.height = getStatusBarHeight();
		status.setLayoutParams(layoutParams);
		if (getIntent().hasExtra("act")) {
			listType = getIntent().getStringExtra("act");
		}
		if (listType.equals("jinbi")) {
			pageSize = 30;
			setText(R.id.name, "金币明细");
		} else if (listType.equals("yaoqing")) {
			setText(R.id.name, "邀请明细");
		} else if (listType.equals("suipian")) {
			setText(R.id.name, "我的碎片");
		} else if (listType.equals("tixianquan")) {
			setText(R.id.name, "提现券明细");
		} else if (listType.equals("kankan")) {
			pageSize = 200;
			setText(R.id.name, "看看赚");
		} else {
			setText(R.id.name, "提现记录");
		}
	}

	/**
	 * Relative path joined to the base URL in loadData, with page and per_page added as query
	 * values.
	 */
	private String getApiPath() {
		if (listType.equals("yaoqing")) {
			return "api/v2/member/invite";
		} else if (listType.equals("jinbi")) {
			return "api/v2/member/coin";
		} else if (listType.equals("tixianquan")) {
			return "api/v2/member/ticket";
		} else if (listType.equals("suipian")) {
			return "api/v2/member/fragment";
		} else if (listType.equals("kankan")) {
			return "api/v2/kan/index";
		}
		return "api/v2/cash/exchange/logs";
	}

	/**
	 * Row layout inflated for new rows in getView; each layout must contain the view ids that the
	 * matching getView branch looks up.
	 */
	private int getItemLayoutId() {
		if (listType.equals("yaoqing")) {
			return R.layout.item_yaoqing;
		} else if (listType.equals("jinbi")) {
			return R.layout.item_jinbi;
		} else if (listType.equals("tixianquan")) {
			return R.layout.item_tixianquan;
		} else if (listType.equals("suipian")) {
			return R.layout.item_suipian;
		} else if (listType.equals("kankan")) {
			return R.layout.item_kankan;
		}
		return R.layout.item_tixian;
	}

	private String getEmptyMessage() {
		if (listType.equals("yaoqing")) {
			return "您还没有任何邀请记录";
		} else if (listType.equals("jinbi")) {
			return "您还没有任何金币记录";
		} else if (listType.equals("tixianquan")) {
			return "您还没有任何提现券明细";
		} else if (listType.equals("suipian")) {
			return "您还没有任何碎片记录";
		} else if (listType.equals("kankan")) {
			return "暂无数据";
		}
		return "您还没有任何提现记录";
	}

	/**
	 * Issues one GET request for the current page. Every callback hides the loading indicator and
	 * calls finishLoading, so the list footer never stays stuck in its loading state.
	 */
	private void loadData() {
		new HttpRequest(mContext, new RequestCallback() {
			@Override
			public void onError() {
				AppUtils.hideLoading();
				// A failed scroll-loaded page is asked for again on the next scroll.
				if (page > 1) page--;
				refreshListView.finishLoading(hasMoreData, false);
			}

			@Override
			public void onFailure(ArrayMap<String, Object> stringObjectArrayMap, Context context) {
				super.onFailure(stringObjectArrayMap, context);
				AppUtils.hideLoading();
				if (page > 1) page--;
				refreshListView.finishLoading(hasMoreData, false);
			}

			@Override
			public void onSuccess(ArrayMap<String, Object> data) {
				// A page-1 load replaces the list and assumes more data until this page's size
				// says otherwise.
				if (page == 1) {
					hasMoreData = true;
					items.clear();
				}
				List<ArrayMap<String, Object>> arrayMaps;
				// kankan returns its list directly under "data", while the other kinds nest the
				// page list one level deeper, under data.data.
				if (listType.equals("kankan")) {
					arrayMaps = (List<ArrayMap<String, Object>>) data.get("data");
				} else {
					arrayMaps = (List<ArrayMap<String, Object>>) ((ArrayMap)data.get("data")).get("data");
				}
				items.addAll(arrayMaps);
				// For yaoqing and tixian an empty result swaps the list for the empty view. The
				// other kinds keep the list, and with it their header, and show the message in its
				// footer instead.
				if (items.size() == 0) {
					if (listType.equals("yaoqing") || listType.equals("tixian")) {
						refreshListView.setVisibility(View.GONE);
						findViewById(R.id.empty).setVisibility(View.VISIBLE);
					} else {
						refreshListView.setHasMoreDataMsg(getEmptyMessage());
					}
				}
				// Only a full page counts as "more". For example, with jinbi's 30, a page of 30
				// rows allows the next scroll-load and a page of 12 stops it; a last page that is
				// exactly full costs one extra request, which returns no rows.
				hasMoreData = arrayMaps.size() == pageSize;
				refreshListView.setHasMoreData(hasMoreData);
				adapter.notifyDataSetChanged();
				refreshListView.finishLoading(hasMoreData, false);
				AppUtils.hideLoading();
			}
		}, "GET").request("https://app.example/" + getApiPath() + "?page=" + page + "&per_page=" + pageSize, null);
	}

	/**
	 * Does nothing until onLoad has assigned refreshListView. The scroll to the top is posted so
	 * that it runs after the list has been laid out.
	 */
	private void refresh() {
		if (refreshListView != null) {
			page = 1;
			loadData();
			listView.post(() -> listView.setSelection(0));
		}
	}

	@Override
	protected void onLoad(Bundle bundle) {
		findViewById(R.id.back).setOnClickListener(view -> finish());
		refreshListView = findViewById(R.id.listview);
		// Pull gestures are off, so onPullUpToRefresh is reached only through scroll-loading, and
		// only when AppUtils enables it.
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setPullRefreshEnabled(false);
		refreshListView.setScrollLoadEnabled(AppUtils.isScrollLoadEnabled(this));
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
				page++;
				loadData();
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {

			}
		});
		listView = refreshListView.getRefreshableView();
		// ListView positions count header views. kankan adds exactly one header, so position 0 is
		// that header and row n is items[n - 1].
		listView.setOnItemClickListener((parent, view, position, id) -> {
			if (listType.equals("kankan")) {
				if (position == 0) return;
				clickedPosition = position - 1;
				Intent intent = new Intent(mContext, KanKanDetailActivity.class);
				intent.putExtra("ref", tostring(items.get(clickedPosition).get("url")));
				intent.putExtra("id", parseint(items.get(clickedPosition).get("id")));
				intent.putExtra("is_ok", parseint(items.get(clickedPosition).get("is_ok")));
				intent.putExtra("jinbi", parseint(items.get(clickedPosition).get("point")));
				intent.putExtra("title", tostring(items.get(clickedPosition).get("name")));
				// Request code 0 is handled in onActivityResult, which marks this row as claimed.
				startActivityForResult(intent, 0);
			}
		});
		// The jinbi header is built only when user info exists. The suipian branch reads
		// AppConfig.userInfo without that check.
		if (listType.equals("jinbi") && AppConfig.userInfo != null) {
			headerView = LayoutInflater.from(mContext).inflate(R.layout.header_jinbi, null);
			setText(headerView, R.id.kuaijie_jinbi, AppConfig.userInfo.get("point"));
			setText(headerView, R.id.kuaijie_money, "≈" + AppConfig.userInfo.get("balance") + "元");
			headerView.findViewById(R.id.kuaijie_1).setOnClickListener(view -> {
				pendingRefresh = true;
				// Request code 1: an OK result closes this screen, and any other return leaves
				// pendingRefresh set for onResume.
				startActivityForResult(new Intent(mContext, TiXianActivity.class), 1);
			});
			listView.addHeaderView(headerView);
			bindHeader(AppConfig.userInfo, headerView);
		} else if (listType.equals("suipian")) {
			headerView = LayoutInflater.from(mContext).inflate(R.layout.header_suipian, null);
			headerView.findViewById(R.id.qiehuan).setOnClickListener(view -> {
				toggleIndex = toggleIndex == 0 ? 1 : 0;
				((ImageView) view).setImageResource(toggleIndex == 1 ? R.drawable.image_suipian_qiehuan_open : R.drawable.image_suipian_qiehuan_colse);
				setText(headerView, R.id.title, toggleIndex == 1 ? "iphone14" : "华为p50");
			});
			headerView.findViewById(R.id.btn).setOnClickListener(view -> {
				// Compares the fragment count, which may be fractional, against the whole-number
				// quota; for example, 30.5 against 30 takes the first branch.
				if (Float.parseFloat(tostring(AppConfig.userInfo.get("fragment"))) >= parseint(AppConfig.userInfo.get("fragment_quota"))) {
					showToast("请联系客服");
				} else {
					showCustomTipsDialog("兑换失败", "集齐" + AppConfig.userInfo.get("fragment_quota") + "枚手机碎片才能兑换手机，可通过签到、闯关、抽奖等方式获得手机碎片");
				}
			});
			bindHeader(AppConfig.userInfo, headerView);
			listView.addHeaderView(headerView);
		} else if (listType.equals("kankan")) {
			headerView = LayoutInflater.from(mContext).inflate(R.layout.header_kankan, null);
			listView.addHeaderView(headerView);
		}
		initListView(listView, adapter);
		AppUtils.showLoading(mContext);
		loadData();
	}

	/**
	 * Fills the header from a user map. It runs once at setup with AppConfig.userInfo and again
	 * through setProFile with newer data. When no header was built, it returns at once.
	 */
	protected void bindHeader(ArrayMap<String, Object> data, View view) {
		if (view == null) {
			return;
		}
		if (listType.equals("jinbi")) {
			setText(view, R.id.kuaijie_jinbi, data.get("point"));
			setText(view, R.id.kuaijie_money, "≈" + data.get("balance") + "元");
			setText(view, R.id.total_jinbi, data.get("total_point"));
			setText(view, R.id.total_money, data.get("today_point"));
		}
		if (listType.equals("suipian")) {
			int fragment_quota = parseint(data.get("fragment_quota"));
			// The count is capped at the quota, so the percentage shown cannot go above 100.
			float currentFragment = Math.min(fragment_quota, Float.parseFloat(tostring(AppConfig.userInfo.get("fragment"))));
			setText(view, R.id.progress_text, "进度 <font color='#f93232'>" + delzero(Double.valueOf(AppUtils.multiply(AppUtils.divide(currentFragment, fragment_quota, 4), 100.0))) + "</font>%");
			setText(view, R.id.suipian_text, "<font color='#f93232'>" + data.get("fragment") + "</font>/" + fragment_quota);
			ProgressBar progressBar = view.findViewById(R.id.progress_url);
			// Max and progress are scaled by 10000 so that fractional fragment counts still move
			// the bar; for example, a quota of 30 gives 300000, and 7.5 fragments give 75000.
			progressBar.setMax(fragment_quota * 10000);
			progressBar.setProgress((int) (Double.parseDouble(tostring(data.get("fragment"))) * 10000));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				// Update list item state if returning from KanKanDetailActivity
				if (clickedPosition > -1) {
					// Marking the row locally switches it to the claimed look without reloading
					// the list.
					items.get(clickedPosition).put("is_ok", 1);
					adapter.notifyDataSetChanged();
					clickedPosition = -1;
				}
				// On an OK result the returned intent must carry the fb_ extras; any that are
				// missing fall back to 0 or null.
				RewardDialog.getInstance().show(mContext,
						data.getIntExtra("fb_num", 0),
						data.getIntExtra("fb_jinbi", 0),
						0.0F,
						0,
						data.getStringExtra("fb_str"),
						"",
						new RewardDialog.RewardDialogListener() {
							@Override
							public void onDismiss() {
								// Reruns the resume logic after the dialog closes, so the user
								// data is fetched again.
								onResume();
							}
						}
				);
			} else if (requestCode == 1) {
				finish();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// jinbi and suipian headers show user fields, so their data is fetched again every time
		// the screen resumes.
		if (listType.equals("jinbi") || listType.equals("suipian")) {
			updateuser();
		}
		if (listType.equals("jinbi") && pendingRefresh) {
			pendingRefresh = false;
			refresh();
		}
	}

	@Override
	protected void setProFile(ArrayMap<String, Object> data) {
		// Receives the new profile data and rebinds the header from it; bindHeader ignores the
		// call when this kind has no header.
		bindHeader(data, headerView);
	}

}
