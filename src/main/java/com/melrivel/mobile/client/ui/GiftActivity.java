/*
 * Screen with two tabs switched by a radio group: one binds a cash card by number and password,
 * the other lists the user's balance change log page by page. initData fetches user-center info to
 * show the user code and pick a member-level background. The log loads the first time the history
 * tab is picked. Later pages load when the footer view is tapped, and that footer is added only
 * when the server reports more than one page. The page counter is shared by getBalanceLog, its
 * error path and the footer click listener.
 */
package com.melrivel.mobile.client.ui;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.adapter.PayLogAdapter;
import com.melrivel.mobile.client.bean.Balancelog;
import com.melrivel.mobile.client.data.handler.AbstractDataHandler;
import com.melrivel.mobile.client.data.handler.MemoryDataHandler;
import com.melrivel.mobile.client.net.JsonDataApi;
import com.melrivel.mobile.client.ui.base.BaseActivity;
import com.melrivel.mobile.client.util.CommonUtil;
import com.melrivel.mobile.client.util.SharePreferenceUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 礼品卡界面
 * GiftActivity.java
 */
public class GiftActivity extends BaseActivity {
	
	/**
	 * Tabs get empty indicators; the radio group decides which tab is shown.
	 */
	private TabHost mTabHost;
	
	private RadioGroup radioGroup;
	private PullToRefreshListView listView;
	
	private EditText idText;
	private EditText pwText;
	
	/**
	 * Null until footerView() first inflates it; the null check in getBalanceLog keeps it from
	 * being added twice.
	 */
	private View FooterView;
	private TextView loadFooterTv;
	private View loadFooterProgress;
	
	private PayLogAdapter payLogAdapter;
	/**
	 * 1-based index of the last requested log page, advanced before a further request and rolled
	 * back when that request fails.
	 */
	private int page = 1;
	/**
	 * Makes the log load only on the first selection of the history tab.
	 */
	private boolean isInit;
	
	@Override
	public void initView() {
		setContentView(R.layout.gift);
		
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() is needed before addTab when the TabHost is found with findViewById instead of
		// through a TabActivity.
		mTabHost.setup();
		
		radioGroup = (RadioGroup) findViewById(R.id.gift_type_tab);
		listView = (PullToRefreshListView) findViewById(R.id.gift_list);
		idText = (EditText) findViewById(R.id.gift_id_et);
		pwText = (EditText) findViewById(R.id.gift_pw_et);
		
		// The tags "One" and "Two" are what the radio listener switches to.
		mTabHost.addTab(mTabHost.newTabSpec("One")
				.setIndicator("")
				.setContent(R.id.gift_layout));
		mTabHost.addTab(mTabHost.newTabSpec("Two")
				.setIndicator("")
				.setContent(R.id.gift_list));
		
		payLogAdapter = new PayLogAdapter(this, new ArrayList<Balancelog>());
		listView.setAdapter(payLogAdapter);
	}

	@Override
	public void initData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_mobile", SharePreferenceUtils.readAccountInfo(this, "preferences_user_mobile"));
		requestNetworkData(this, AbstractDataHandler.URL_GET_USER_CENTER_INFO, params, true, new OnResultListener() {
			
			@Override
			public void onSucceed(JSONObject data, String msg) throws Exception {
				String u_code = data.getString("u_code");
				String u_lev = data.getString("u_lev");
				TextView tv = (TextView) findViewById(R.id.gift_userinfo);
				tv.setText(u_code);
				// u_lev "0", "1" and "2" pick the normal, platina and diamond backgrounds; any
				// other value leaves the layout background unchanged.
				if("0".equals(u_lev)){
					findViewById(R.id.gift_userinfo_layout).setBackgroundResource(R.drawable.member_normal);
				}else if("1".equals(u_lev)){
					findViewById(R.id.gift_userinfo_layout).setBackgroundResource(R.drawable.member_platina);
				}else if("2".equals(u_lev)){
					findViewById(R.id.gift_userinfo_layout).setBackgroundResource(R.drawable.member_diamond);
				}
			}
			
			@Override
			public void onError(int code, String msg) {
				
			}
		});
	}

	/**
	 * 用户余额变动日志
	 * @param isReset 是否重置列表
	 */
	private void getBalanceLog(final boolean isReset){
		// A reset goes back to page 1; otherwise the page moves on, e.g. from 1 to 2, and
		// MemoryDataHandler.clearScoreCache is called before the request.
		if(isReset){
			page = 1;
		}else{
			page++;
			MemoryDataHandler.clearScoreCache();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_mobile", SharePreferenceUtils.readAccountInfo(this, "preferences_user_mobile"));
		params.put("page_index", String.valueOf(page));
		requestNetworkData(this, AbstractDataHandler.URL_USER_PAY_LOG, params, true, new OnResultListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onSucceed(JSONObject data, String msg) throws Exception {
				JSONObject dataObj = data.getJSONObject("datainfo");
				final int pageCount = dataObj.getInt("page_count");
				final List<Balancelog> payLogList = JsonDataApi.jsonToList(data.getJSONArray("balancelog"), Balancelog.class);
				// Clearing only on reset makes further pages append below the earlier ones.
				if(isReset){
					payLogAdapter.clear();
				}
				// The footer is added at most once, and only when there is more than one page.
				if (pageCount > 1 && FooterView==null) {
					listView.getRefreshableView().addFooterView(footerView());
				}
				applyData(payLogList, pageCount);
				// onRefreshComplete is posted to the message queue, so it runs after this callback
				// has returned.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				});
			}
			
			@Override
			public void onError(int code, String msg) {
				// A failed further page is asked for again by the next footer tap.
				if (!isReset) {
					page--;
				}
			}
		});
	}
	
	/**
	 * Appends a page and then updates the footer. Each page re-sets the click listener with the
	 * latest pageCount: at page 2 of 3 a tap asks for page 3, and at page 3 of 3 the footer shows
	 * the load-end prompt instead.
	 */
	private void applyData(final List<Balancelog> pageList, final int pageCount){
		payLogAdapter.append(pageList);
		if (pageCount > 1) {
			FooterView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (page<pageCount) {
						getBalanceLog(false);
						} else {
							loadFooterTv.setText(getString(R.string.load_end_prompt));
						}
				}
			});
		} else {
			// loadFooterTv is still null when a single-page result never created the footer.
			if(loadFooterTv != null){
				loadFooterTv.setText(getString(R.string.load_end_prompt));
			}
		}
	}
	
	private View footerView() {
		FooterView = getLayoutInflater().inflate(R.layout.list_item_loading_more, null);
		loadFooterTv = (TextView) FooterView.findViewById(R.id.ask_for_more);
		loadFooterProgress = FooterView.findViewById(R.id.rectangleProgressBar);
		// The progress bar is hidden, so the footer shows only its text.
		loadFooterProgress.setVisibility(View.GONE);
		return FooterView;
	}

	@Override
	public void setListener() {
		
		findViewById(R.id.gift_sure_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				subData();
			}
		});
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.gift_recharge_rb:
					mTabHost.setCurrentTabByTag("One");
					break;
				case R.id.gift_history_rb:
					mTabHost.setCurrentTabByTag("Two");
					if (!isInit) {
						isInit = true;
						getBalanceLog(true);
					}
					break;

				default:
					break;
				}
			}
		});
		
	}

	@Override
	public void setupActionBar() {
		setActionBarTitle(R.string.gift_txt_title);
	}
	
	/**
	 * 提交查询
	 */
	private void subData(){
		String id = idText.getText().toString().trim();
		String pw = pwText.getText().toString().trim();
		// Both fields are trimmed. The id is checked first, so when both are empty only the id
		// toast appears.
		if (id.isEmpty()) {
			CommonUtil.showToast(this, R.string.gift_empty_info, Toast.LENGTH_LONG);
			return;
		}
		if (pw.isEmpty()) {
			CommonUtil.showToast(this, R.string.gift_empty_pw, Toast.LENGTH_LONG);
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_mobile", SharePreferenceUtils.readAccountInfo(this, "preferences_user_mobile"));
		params.put("card_no", id);
		params.put("card_pwd", pw);
		// On success the server's message is shown as a toast; onError does nothing here.
		requestNetworkData(this, AbstractDataHandler.URL_USER_BIND_CASHCARD, params, true, new OnResultListener() {
			
			@Override
			public void onSucceed(JSONObject data, String msg) throws Exception {
				CommonUtil.showToast(GiftActivity.this, msg, Toast.LENGTH_LONG);
			}
			
			@Override
			public void onError(int code, String msg) {
				
			}
		});
	}

}
