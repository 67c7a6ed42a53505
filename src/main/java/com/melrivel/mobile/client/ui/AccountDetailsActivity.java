/*
 * Shows the signed-in user's account. A header shows balance, score, code and member level, and
 * two tabs hold paged history for the balance log and the score log, switched by a radio group.
 * initView creates the list adapters that the network callbacks later fill, so it has to run
 * before initData and before any load. Each log keeps its own page counter, footer and adapter:
 * getBalanceLog/getScoreLog fetch one page, applyBalanceData/applyScoreData append it and rewire
 * the footer tap to fetch the next page, and pull-to-refresh restarts at page 1. The score log is
 * fetched only when its tab is first chosen.
 */
package com.melrivel.mobile.client.ui;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.adapter.BalanceLogAdapter;
import com.melrivel.mobile.client.adapter.ScoreLogAdapter;
import com.melrivel.mobile.client.bean.Balancelog;
import com.melrivel.mobile.client.bean.ScoreLog;
import com.melrivel.mobile.client.data.handler.AbstractDataHandler;
import com.melrivel.mobile.client.data.handler.MemoryDataHandler;
import com.melrivel.mobile.client.net.JsonDataApi;
import com.melrivel.mobile.client.ui.base.BaseActivity;
import com.melrivel.mobile.client.util.SharePreferenceUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @description 帐号明细
 */
public class AccountDetailsActivity extends BaseActivity {

	private RadioGroup radioGroup;
	private TabHost mTabHost;

	private ScoreLogAdapter scoreLogAdapter;
	private BalanceLogAdapter balanceLogAdapter;

	private PullToRefreshListView scoreListView;
	private PullToRefreshListView balanceListView;

	private View scoreFooterView;
	private TextView scoreloadFooterTv;
	private View scoreloadFooterProgress;

	private View balanceFooterView;
	private TextView balanceloadFooterTv;
	private View balanceloadFooterProgress;

	/**
	 * Set once the score tab has been opened, so its first page is loaded on demand and only once;
	 * later reloads come from pull-to-refresh.
	 */
	private boolean isScoreInit;
	/**
	 * One-based index of the last page requested for each log; reset to 1 on refresh, raised by a
	 * footer tap and lowered again if that request fails.
	 */
	private int scorepage = 1;
	private int balancepage = 1;

	public void initView() {
		setContentView(R.layout.account_details);
		scoreListView = (PullToRefreshListView) findViewById(R.id.integral_list);
		balanceListView = (PullToRefreshListView) findViewById(R.id.balance_list);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);// 获得系统提供对TabHost
		// setup() has to run before addTab on a TabHost that was found with findViewById.
		mTabHost.setup();
		radioGroup = (RadioGroup) findViewById(R.id.account_details_tab);

		// The tags "One" and "Two" are what the radio group listener switches on; the indicators
		// are empty because the radio buttons act as the visible tab bar.
		mTabHost.addTab(mTabHost.newTabSpec("One").setIndicator("")
				.setContent(R.id.account_details_balance_layout));
		mTabHost.addTab(mTabHost.newTabSpec("Two").setIndicator("")
				.setContent(R.id.account_details_integral_layout));

		// The adapters start empty; the request callbacks clear them and append to them.
		balanceLogAdapter = new BalanceLogAdapter(AccountDetailsActivity.this,
				new ArrayList<Balancelog>());
		balanceListView.setAdapter(balanceLogAdapter);

		scoreLogAdapter = new ScoreLogAdapter(AccountDetailsActivity.this,
				new ArrayList<ScoreLog>());
		scoreListView.setAdapter(scoreLogAdapter);
	}

	public void initData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_mobile", SharePreferenceUtils.readAccountInfo(
				AccountDetailsActivity.this, "preferences_user_mobile"));
		// Loads the header figures; each radio label is built as its caption resource, a newline,
		// then the value, so a balance of "12.50" shows on a second line under the balance
		// caption.
		requestNetworkData(AccountDetailsActivity.this,
				AbstractDataHandler.URL_GET_USER_CENTER_INFO, map, true,
				new OnResultListener() {

					@Override
					public void onSucceed(JSONObject json, String msg) throws Exception {
						String balance = json.getString("u_balance");
						String score = json.getString("u_score");
						String num = json.getString("u_code");
						String lev = json.getString("u_lev");
						((RadioButton) findViewById(R.id.account_details_balance_rb))
								.setText(getString(R.string.intergral_txt_balance)
										+ "\n" + balance);
						((RadioButton) findViewById(R.id.account_details_intergral_rb))
								.setText(getString(R.string.accountmgr_txt_intergral)
										+ "\n" + score);
						((TextView) findViewById(R.id.account_details_userinfo))
								.setText(num);
						// The member level picks the header background: "0", "1" and "2" map to
						// the three drawables, and any other value leaves the current background
						// as it is.
						if ("0".equals(lev)) {
							findViewById(R.id.account_details_userinfo_layout).
							setBackgroundResource(R.drawable.member_normal);
						} else if ("1".equals(lev)) {
							findViewById(R.id.account_details_userinfo_layout).
							setBackgroundResource(R.drawable.member_platina);
						} else if ("2".equals(lev)) {
							findViewById(R.id.account_details_userinfo_layout).
							setBackgroundResource(R.drawable.member_diamond);
						}
					}

					// On failure the header keeps whatever text the layout or an earlier load set.
					@Override
					public void onError(int error, String msg) {
					}
				});

		// The balance tab is the first tab, so its first page is loaded together with the header.
		getBalanceLog(true);
	}

	/**
	 * When isReset is true, loading starts over at page 1; when it is false, it asks for the page
	 * after the current one and drops the in-memory balance cache before requesting it.
	 */
	private void getBalanceLog(final boolean isReset) {
		if (isReset) {
			balancepage = 1;
		} else {
			balancepage++;
			MemoryDataHandler.clearBalanceCache();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_mobile", SharePreferenceUtils.readAccountInfo(
				AccountDetailsActivity.this, "preferences_user_mobile"));
		map.put("page_index", String.valueOf(balancepage));
		requestNetworkData(AccountDetailsActivity.this,
				AbstractDataHandler.URL_USER_BALANCE_LOG, map, true,
				new OnResultListener() {

					@Override
					public void onSucceed(JSONObject json, String msg) throws Exception {
						// The server's total page count, which the footer uses to decide whether
						// another page exists.
						final int pageCount = json
								.getJSONObject("datainfo").getInt("page_count");

						final List<Balancelog> balancelog = 
								JsonDataApi.jsonToList(json.getJSONArray("balancelog"), Balancelog.class);
						// A reset removes the old rows, and the footer is created and attached
						// only when the first non-empty page arrives; the null check on
						// balanceFooterView keeps it from being added twice.
						if (isReset) {
							balanceLogAdapter.clear();
							if (balancelog.size() > 0
									&& balanceFooterView == null) {
								balanceListView.getRefreshableView().addFooterView(balancefooterView());
							}
						}
						applyBalanceData(balancelog, pageCount);
						// Ending the refresh animation is posted to the current thread's queue, so
						// it runs after this callback returns rather than inside it.
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								balanceListView.onRefreshComplete();
							}
						});
					}

					// For example, a tap at page 2 raises the counter to 3; if that request fails
					// the counter drops back to 2, so the next tap asks for page 3 again.
					@Override
					public void onError(int error, String msg) {
						// A failed next page is asked for again by the next footer tap.
						if (!isReset) {
							balancepage--;
						}
						balanceListView.onRefreshComplete();
					}
				});
	}
	
	/**
	 * 处理余额数据
	 * @param ls
	 * @param pageCount
	 */
	private void applyBalanceData(final List<Balancelog> ls, final int pageCount) {
		// New rows are appended, so on a reset the caller must already have cleared the adapter.
		balanceLogAdapter.append(ls);
		if (pageCount > 1) {
			// The click listener is replaced on every page with the latest pageCount. With a
			// pageCount of 3, a tap at page 1 loads page 2, a tap at page 2 loads page 3, and a
			// tap at page 3 only shows the end prompt.
			balanceFooterView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (balancepage < pageCount) {
						getBalanceLog(false);
					} else {
						balanceloadFooterTv.setText(getString(R.string.load_end_prompt));
					}
				}
			});
		} else {
			// A single page means there is nothing more to fetch; the footer text exists only if a
			// footer was ever created, hence the null check.
			if (null != balanceloadFooterTv) {
				balanceloadFooterTv.setText(getString(R.string.load_end_prompt));
			}
		}
	}

	
	/**
	 * Uses the same paging as getBalanceLog for the score log, with its own counter, cache and
	 * footer.
	 */
	private void getScoreLog(final boolean isReset) {
		if (isReset) {
			scorepage = 1;
		} else {
			scorepage++;
			MemoryDataHandler.clearScoreCache();
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_mobile", SharePreferenceUtils.readAccountInfo(
				AccountDetailsActivity.this, "preferences_user_mobile"));
		map.put("page_index", String.valueOf(scorepage));
		requestNetworkData(AccountDetailsActivity.this,
				AbstractDataHandler.URL_USER_SCORE_LOG, map, true,
				new OnResultListener() {

					@Override
					public void onSucceed(JSONObject json, String msg) throws Exception {
						final int pageCount = json
								.getJSONObject("datainfo").getInt("page_count");

						final List<ScoreLog> scoreLog = JsonDataApi.jsonToList(
								json.getJSONArray("scorelog"), ScoreLog.class);
						if (isReset) {
							scoreLogAdapter.clear();
							if (scoreLog.size() > 0 && scoreFooterView == null) {
								scoreListView.getRefreshableView()
										.addFooterView(scorefooterView());
							}
						}
						applyScoreData(scoreLog, pageCount);
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								scoreListView.onRefreshComplete();
							}
						});
					}

					// As with the balance log, a failed next page rolls the counter back so the
					// same page is requested again.
					@Override
					public void onError(int error, String msg) {
						if (!isReset) {
							scorepage--;
						}
						scoreListView.onRefreshComplete();
					}
				});

	}
	
	/**
	 * 积分
	 * @param ls
	 * @param pageCount
	 */
	private void applyScoreData(final List<ScoreLog> ls, final int pageCount) {
		// Uses the same footer logic as applyBalanceData, for the score list.
		scoreLogAdapter.append(ls);
		if (pageCount > 1) {
			scoreFooterView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (scorepage < pageCount) {
						getScoreLog(false);
					} else {
						scoreloadFooterTv.setText(getString(R.string.load_end_prompt));
					}
				}
			});
		} else {
			if (null != scoreloadFooterTv) {
				scoreloadFooterTv.setText(getString(R.string.load_end_prompt));
			}
		}
	}
	

	/**
	 * Inflates the shared loading-more layout, keeps its text and progress views in fields, and
	 * hides the progress bar; nothing in this class shows it again.
	 */
	private View scorefooterView() {
		scoreFooterView = getLayoutInflater().inflate(
				R.layout.list_item_loading_more, null);
		scoreloadFooterTv = (TextView) scoreFooterView
				.findViewById(R.id.ask_for_more);
		scoreloadFooterProgress = scoreFooterView
				.findViewById(R.id.rectangleProgressBar);
		scoreloadFooterProgress.setVisibility(View.GONE);
		return scoreFooterView;
	}

	/**
	 * The balance-list counterpart of scorefooterView; the assignment to balanceFooterView here is
	 * what the null check in getBalanceLog relies on.
	 */
	private View balancefooterView() {
		balanceFooterView = getLayoutInflater().inflate(
				R.layout.list_item_loading_more, null);
		balanceloadFooterTv = (TextView) balanceFooterView
				.findViewById(R.id.ask_for_more);
		balanceloadFooterProgress = balanceFooterView
				.findViewById(R.id.rectangleProgressBar);
		balanceloadFooterProgress.setVisibility(View.GONE);
		return balanceFooterView;
	}

	@Override
	public void setListener() {
		findViewById(R.id.account_details_recharge).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(AccountDetailsActivity.this, RechargeRootActivity.class);
						// The ADD_CASH request code is matched in onActivityResult so the screen
						// reloads after a successful recharge.
						startActivityForResult(intent, ADD_CASH);
					}
				});

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup arg0, int checkedId) {
						switch (checkedId) {
						case R.id.account_details_balance_rb:
							mTabHost.setCurrentTabByTag("One");
							break;
						case R.id.account_details_intergral_rb:
							mTabHost.setCurrentTabByTag("Two");
							// The score log is first loaded here, on the first switch to its tab.
							if (!isScoreInit) {
								isScoreInit = true;
								getScoreLog(true);
							}
							break;
						}

					}
				});

		scoreListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-to-refresh drops the cached entries and reloads from page 1, which
						// also clears the adapter.
						MemoryDataHandler.clearScoreCache();
						getScoreLog(true);
					}
				});
		balanceListView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				MemoryDataHandler.clearBalanceCache();
				getBalanceLog(true);
			}
		});
	}

	@Override
	public void setupActionBar() {
		setActionBarTitle(R.string.accountmgr_txt_title);
		// Logging out blanks the stored mobile and sets the login flag to false. It then returns
		// to MainActivity with CLEAR_TOP, which drops the activities above it, and passes the
		// account type extra. AccountHome reads that flag on resume and shows the not-logged-in
		// screen.
		setRightButton(R.string.accountmgr_btn_exit, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SharePreferenceUtils.keepAccountInfo(AccountDetailsActivity.this,
						"preferences_user_mobile", "");
				SharePreferenceUtils.keepAccountInfo(AccountDetailsActivity.this,
						"preferences_login_state", false);
				Intent intent = new Intent(AccountDetailsActivity.this, MainActivity.class);
				intent.putExtra(MainActivity.PRAMS_TYPE, MainActivity.CODE_TYPE_ACCOUNT);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful recharge reloads the header and the balance log from page 1, while the
		// score log keeps the rows it has.
		if (requestCode == ADD_CASH && resultCode == RESULT_OK) {
			this.initData();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
