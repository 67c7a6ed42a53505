/*
 * Shows one order, named by the intent's order code: the aunt's name, code and photo, plus a list
 * of payments and a list of cleaning records on two tabs that a radio group switches between.
 * initView builds the tab host, and initData requests the order for the user mobile number held in
 * saved account info. The success handler stores orderInfo and fills the views. The location
 * button opens a map at the order's coordinates once orderInfo has arrived.
 */
package com.melrivel.mobile.client.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.adapter.ListDetailsAdapter;
import com.melrivel.mobile.client.adapter.PayDataAdapter;
import com.melrivel.mobile.client.bean.ListDetail;
import com.melrivel.mobile.client.bean.OrderInfo;
import com.melrivel.mobile.client.bean.PayData;
import com.melrivel.mobile.client.data.handler.AbstractDataHandler;
import com.melrivel.mobile.client.net.JsonDataApi;
import com.melrivel.mobile.client.ui.base.BaseActivity;
import com.melrivel.mobile.client.util.SharePreferenceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CleanMonthlyDetailsActivity extends BaseActivity {

	/**
	 * Intent-extra key under which callers pass the order code.
	 */
	public static String PARAMS_ORDER_CODE = "params_order_code";

	private ImageView auntImage;
	private ListView payListView, cleanListView;
	private TabHost mTabHost;
	private RadioGroup radioGroup;
	private OrderInfo orderInfo;

	@Override
	public void initView() {
		setContentView(R.layout.clean_monthly_details);
		auntImage = (ImageView) findViewById(R.id.cmd_iv);
		payListView = (ListView) findViewById(R.id.pay_list);
		cleanListView = (ListView) findViewById(R.id.clean_list);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() must run before addTab because this TabHost is not hosted by a TabActivity.
		mTabHost.setup();
		radioGroup = (RadioGroup) findViewById(R.id.clean_monthly_history_rg);
		// The empty indicators leave the tabs unlabelled; the tags "One" and "Two" are what the
		// radio listener switches by.
		mTabHost.addTab(mTabHost
				.newTabSpec("One")
				.setIndicator("")
				.setContent(R.id.clean_monthly_pay_layout));
		mTabHost.addTab(mTabHost
				.newTabSpec("Two")
				.setIndicator("")
				.setContent(R.id.clean_list));
	}

	@Override
	public void initData() {
		getDetails();
	}

	private void getDetails() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_mobile", SharePreferenceUtils.readAccountInfo(this, "preferences_user_mobile"));
		map.put("order_code", getIntent().getStringExtra(PARAMS_ORDER_CODE));

		requestNetworkData(this, AbstractDataHandler.URL_GET_TYPE2_ORDER_INFO, map, true, new OnResultListener() {
			@Override
			public void onSucceed(JSONObject json, String msg) throws Exception {
				// The reply must carry order_info, pay_list and order_d_list; getJSONObject and
				// getJSONArray throw when a key is missing, and then applyData does not run.
				orderInfo = JsonDataApi.jsonToObject(json.getJSONObject("order_info"), OrderInfo.class);
				List<PayData> payData = JsonDataApi.jsonToList(json.getJSONArray("pay_list"), PayData.class);
				List<ListDetail> cleanData = JsonDataApi.jsonToList(json.getJSONArray("order_d_list"), ListDetail.class);
				applyData(payData, cleanData);
			}

			@Override
			public void onError(int code, String msg) {

			}
		});
	}

	private void applyData(List<PayData> payData, List<ListDetail> cleanData) {
		((TextView) findViewById(R.id.cmd_name)).setText(orderInfo.getAunt_name());
		((TextView) findViewById(R.id.cmd_code)).setText(getString(R.string.commemt_txt_id, orderInfo.getAunt_code()));
		((TextView) findViewById(R.id.cmd_name_id)).setText(orderInfo.getOrder_code());

		// Expects a non-null image URL: a non-empty one loads through the shared image loader, and
		// an empty one shows the default picture.
		if (!orderInfo.getImg_url().isEmpty()) {
			getImageLoaderInstance().get(orderInfo.getImg_url(), auntImage);
		}else
			auntImage.setImageResource(R.drawable.nearby_item_img);

		PayDataAdapter payDataAdapter = new PayDataAdapter(this, payData);
		ListDetailsAdapter cleanDataAdapter = new ListDetailsAdapter(this,cleanData);
		payListView.setAdapter(payDataAdapter);
		cleanListView.setAdapter(cleanDataAdapter);
	}

	@Override
	public void setListener() {
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				// Each radio button maps to a tab tag; any other id changes nothing.
				switch (checkedId) {
				case R.id.clean_monthly_pay_rb:
					mTabHost.setCurrentTabByTag("One");
					break;
				case R.id.clean_monthly_clean_rb:
					mTabHost.setCurrentTabByTag("Two");
					break;
				}
			}
		});
		findViewById(R.id.cmd_local).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Taps before the order has loaded do nothing.
				if (orderInfo != null) {
					Intent it = new Intent(CleanMonthlyDetailsActivity.this, MapActivity.class);
					it.putExtra("params_address_lat", orderInfo.getLat());
					it.putExtra("params_address_lng", orderInfo.getLng());
					startActivity(it);
				}
			}
		});
	}

	@Override
	public void setupActionBar() {
		setActionBarTitle(R.string.clean_monthly_details_txt_title);
	}

}
