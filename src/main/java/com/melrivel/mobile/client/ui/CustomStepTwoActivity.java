/*
 * Second step of a custom order: collects a visit time, an address and a remark for the service
 * type passed from CustomActivity, then submits the order. initData keeps the type code and detail
 * link from the launching Intent. AddressActivity and EditContentActivity fill the address and
 * remark through onActivityResult, and a wheel dialog fills the time. subData checks login, time
 * and address in that order before posting. A successful post clears the order cache and returns
 * to MainActivity on its orders tab.
 */
package com.melrivel.mobile.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.common.EditContentActivity;
import com.melrivel.mobile.client.common.WebViewActivity;
import com.melrivel.mobile.client.data.handler.AbstractDataHandler;
import com.melrivel.mobile.client.data.handler.MemoryDataHandler;
import com.melrivel.mobile.client.ui.base.BaseActivity;
import com.melrivel.mobile.client.ui.time.ScreenInfo;
import com.melrivel.mobile.client.ui.time.WheelMain;
import com.melrivel.mobile.client.util.CommonUtil;
import com.melrivel.mobile.client.util.SharePreferenceUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 自定义订单的第二步
 * 
 */
public class CustomStepTwoActivity extends BaseActivity {
	// Intent传输参数key
	public static String PARAMS_CUSTOM_TYPE = "params_custom_type";
	/**
	 * Intent key for the detail page link that the info view opens in WebViewActivity.
	 */
	public static String PARAMS_CUSTOM_URL = "params_custom_url";
	/** 家庭保洁 */
	public static String PARAMS_CUSTOM_CODE_HOUSE = "S2014102500001";
	/** 空调清洗 */
	public static String PARAMS_CUSTOM_CODE_AIRCONDITION = "S2014102500002";
	private Button btn;
	private TextView infoView, timeView, address, remark;
	/**
	 * Both are read from the launching Intent in initData. serviceType is posted as the order's
	 * service_type, and url is opened by the info view.
	 */
	private String serviceType, url;

	@Override
	public void initView() {
		setContentView(R.layout.custom_order_step2);
		timeView = (TextView) findViewById(R.id.custom_step2_time_tv);
		address = (TextView) findViewById(R.id.custom_step2_address_tv);
		remark = (TextView) findViewById(R.id.custom_step2_remark_tv);
		infoView = (TextView) findViewById(R.id.custom_step2_info_tv);
		btn = (Button) findViewById(R.id.custom_step2_sure_btn);
	}

	@Override
	public void initData() {
		Intent it = getIntent();
		serviceType = it.getStringExtra(PARAMS_CUSTOM_TYPE);
		url = it.getStringExtra(PARAMS_CUSTOM_URL);
	}

	@Override
	public void setListener() {
		infoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(CustomStepTwoActivity.this,
						WebViewActivity.class);
				it.putExtra(WebViewActivity.PARAM_TITLE,
						getString(R.string.custom_step2_txt_details));
				// Opens the link received from the previous step, titled with the details string.
				it.putExtra(WebViewActivity.PARAM_LINK, url);
				startActivity(it);
			}
		});

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				subData();
			}
		});

		remark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(CustomStepTwoActivity.this,
						EditContentActivity.class);
				it.putExtra(EditContentActivity.PARAM_TITLE,
						getString(R.string.order_txt_remark_title));
				// The current remark is handed over so the editor starts from it rather than
				// blank.
				it.putExtra(EditContentActivity.PARAM_CONTENT, remark.getText()
						.toString().trim());
				// EDIT_CONTENT must match the remark case in onActivityResult.
				startActivityForResult(it, EDIT_CONTENT);
			}
		});

		address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(CustomStepTwoActivity.this,
						AddressActivity.class);
				// The chosen address comes back in onActivityResult under
				// AddressActivity.PARAMS_ADDRESS.
				it.putExtra(AddressActivity.PARAMS_TYPE,
						AddressActivity.PARAMS_TYPE_CHOOSE);
				// CHOOSE_ADDRESS must match the address case in onActivityResult.
				startActivityForResult(it, CHOOSE_ADDRESS);
			}
		});

		timeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTime();
			}
		});
	}

	@Override
	public void setupActionBar() {

		setActionBarTitle(R.string.custom_txt_title);
	}

	// 选择上门时间
	private void selectTime() {
		View timepickerview = LayoutInflater.from(this).inflate(
				R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		final WheelMain wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		// The wheel starts at today's date with hour and minute 0. Calendar.MONTH is zero-based,
		// so the month is passed in that form.
		wheelMain.initDateTimePicker(year, month, day, 0, 0);
		new AlertDialog.Builder(this)
				.setTitle(R.string.order_txt_time_dialog)
				.setView(timepickerview)
				.setPositiveButton(R.string.public_btn_sure,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Only the positive button copies the wheel's text into timeView,
								// so cancelling keeps any earlier choice.
								timeView.setText(wheelMain.getTime());
							}
						})
				.setNegativeButton(R.string.public_btn_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								return;
							}
						}).show();
	}

	// 提交数据
	private void subData() {
		String mobile = (String) SharePreferenceUtils.readAccountInfo(this,
				"preferences_user_mobile");
		// Checks stop at the first failure. An empty stored mobile counts as not logged in and
		// opens LoginActivity. After that, a missing time is reported before a missing address,
		// with one toast each.
		if (mobile.isEmpty()) {
			CommonUtil.showToast(this, R.string.prompt_invalid_login,
					Toast.LENGTH_LONG);
			startActivity(new Intent(this, LoginActivity.class));
		} else if (timeView.getText().toString().trim().isEmpty()) {
			CommonUtil.showToast(this, R.string.order_txt_time_dialog,
					Toast.LENGTH_SHORT);
		} else if (address.getText().toString().trim().isEmpty()) {
			CommonUtil.showToast(this, R.string.order_txt_address_remark,
					Toast.LENGTH_SHORT);
		} else {
			Map<String, Object> datas = new HashMap<String, Object>();
			datas.put(
					"user_mobile",
					SharePreferenceUtils.readAccountInfo(this,
							"preferences_user_mobile"));
			// A picked time ending in 09:30 is sent ending in 09:30:00.
			datas.put("order_time", timeView.getText().toString().trim()
					+ ":00");
			datas.put("user_address", address.getText().toString().trim());
			datas.put("user_remarks", remark.getText().toString().trim());
			datas.put("service_type", serviceType);
			requestNetworkData(CustomStepTwoActivity.this,
					AbstractDataHandler.URL_SUB_P_CUSTOM_ORDER, datas, true,
					new OnResultListener() {

						@Override
						public void onSucceed(JSONObject result, String msg)
								throws Exception {
							// The order cache is cleared before returning to MainActivity with
							// the orders tab.
							MemoryDataHandler.clearOrderCache();
							CommonUtil.showToast(CustomStepTwoActivity.this,
									msg, Toast.LENGTH_LONG);
							Intent it = new Intent(CustomStepTwoActivity.this,
									MainActivity.class);
							it.putExtra(MainActivity.PRAMS_TYPE, MainActivity.CODE_TYPE_ORDERMGR);
							// With CLEAR_TOP, an existing MainActivity in the task is brought
							// forward and the activities above it are removed; finish closes this
							// one as well.
							it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(it);
							finish();
						}

						@Override
						public void onError(int error_code, String msg) {

						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent it) {
		switch (requestCode) {
		// 地址
		case CHOOSE_ADDRESS:
			// Only RESULT_OK replaces the field, so backing out keeps the earlier address.
			if (resultCode == Activity.RESULT_OK) {
				address.setText(it.getExtras().getString(AddressActivity.PARAMS_ADDRESS));
			}

			break;

		// 订单备注
		case EDIT_CONTENT:
			// Same rule for the remark: the edited text replaces the old one only on RESULT_OK.
			if (resultCode == Activity.RESULT_OK) {
				remark.setText(it.getExtras().getString(
						EditContentActivity.PARAM_CONTENT));
			}

			break;
		// Other request codes go to the base class.
		default:
			super.onActivityResult(requestCode, resultCode, it);
			break;
		}
	}

}
