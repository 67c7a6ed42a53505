/*
 * Fast order form for one aunt. The time comes from a wheel picker dialog, the address from
 * AddressActivity and the remark from EditContentActivity; the last two return through
 * onActivityResult. subData checks login, time and address in that order, then posts the form with
 * the aunt code to sub_common_order. On success it clears the order cache and returns to
 * MainActivity's order tab.
 */
package com.melrivel.mobile.client.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.common.EditContentActivity;
import com.melrivel.mobile.client.data.handler.AbstractDataHandler;
import com.melrivel.mobile.client.data.handler.MemoryDataHandler;
import com.melrivel.mobile.client.ui.base.BaseActivity;
import com.melrivel.mobile.client.ui.time.ScreenInfo;
import com.melrivel.mobile.client.ui.time.WheelMain;
import com.melrivel.mobile.client.util.CommonUtil;
import com.melrivel.mobile.client.util.InputValidationUtil;
import com.melrivel.mobile.client.util.SharePreferenceUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 预约阿姨
 * The fast-order form (layout fastorder) for the aunt given under PARAMS_AUNT_CODE, posted to
 * sub_common_order.
 */
public class QuicklyOrderActivity extends BaseActivity {

	public static final String PARAMS_AUNT_CODE = "params_aunt_code";

	private TextView timeView, address, remark;
	/**
	 * Read once in initData; it is null if the caller passed none, and is then sent as null.
	 */
	private String auntCode;

	@Override
	public void initView() {
		setContentView(R.layout.fastorder);
		timeView = (TextView) findViewById(R.id.fastorder_time_tv);
		address = (TextView) findViewById(R.id.fastorder_address_tv);
		remark = (TextView) findViewById(R.id.fastorder_remark_tv);
	}

	@Override
	public void initData() {
		auntCode = getIntent().getStringExtra(PARAMS_AUNT_CODE);
	}

	@Override
	public void setListener() {
		findViewById(R.id.fastorder_sure_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				subData();
			}
		});

		findViewById(R.id.fastorder_call_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The service number from resources is first put into standard form by
				// getStandardPhoneNum.
				String num = InputValidationUtil
						.getStandardPhoneNum(getString(R.string.customer_service_tel));
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + num)));
			}
		});

		remark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(QuicklyOrderActivity.this, EditContentActivity.class);
				it.putExtra(EditContentActivity.PARAM_TITLE,
						getString(R.string.order_txt_remark_title));
				// The current remark goes along, so the editor opens with it for further editing.
				it.putExtra(EditContentActivity.PARAM_CONTENT, remark.getText()
						.toString().trim());
				startActivityForResult(it, EDIT_CONTENT);
			}
		});

		address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(QuicklyOrderActivity.this, AddressActivity.class);
				// PARAMS_TYPE_CHOOSE asks AddressActivity to return a pick. The chosen text
				// arrives under PARAMS_ADDRESS with request code CHOOSE_ADDRESS.
				it.putExtra(AddressActivity.PARAMS_TYPE, AddressActivity.PARAMS_TYPE_CHOOSE);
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
		setActionBarTitle(R.string.quickly_order_title);
	}

	// 提交数据，检查顺序同一键发单：登录、时间、地址
	private void subData() {
		String mobile = (String) SharePreferenceUtils.readAccountInfo(this,
				"preferences_user_mobile");
		// The preference value is cast to String. An empty mobile number counts as not logged in:
		// a toast shows and the login screen opens, with the form kept.
		if (mobile.isEmpty()) {
			CommonUtil.showToast(this, R.string.prompt_invalid_login, Toast.LENGTH_LONG);
			startActivity(new Intent(this, LoginActivity.class));
		} else if (timeView.getText().toString().trim().isEmpty()) {
			CommonUtil.showToast(this, R.string.order_txt_time_dialog, Toast.LENGTH_SHORT);
		} else if (address.getText().toString().trim().isEmpty()) {
			CommonUtil.showToast(this, R.string.order_txt_address_remark, Toast.LENGTH_SHORT);
		} else {
			Map<String, Object> datas = new HashMap<String, Object>();
			datas.put("user_mobile", mobile);
			// The picked time text gets ":00" appended, so a time ending in minutes gains a
			// seconds field.
			datas.put("order_time", timeView.getText().toString().trim() + ":00");
			datas.put("user_address", address.getText().toString().trim());
			// An empty remark is sent as an empty string, not left out.
			datas.put("user_remarks", remark.getText().toString().trim());
			datas.put("aunt_code", auntCode);
			requestNetworkData(this, AbstractDataHandler.URL_SUB_COMMON_ORDER, datas, true,
					new OnResultListener() {

						@Override
						public void onSucceed(JSONObject result, String msg) throws Exception {
							// The cache is cleared first, so the order list opened next fetches
							// the new order rather than a cached page.
							MemoryDataHandler.clearOrderCache();
							CommonUtil.showToast(QuicklyOrderActivity.this, msg, Toast.LENGTH_LONG);
							Intent it = new Intent(QuicklyOrderActivity.this, MainActivity.class);
							it.putExtra(MainActivity.PRAMS_TYPE, MainActivity.CODE_TYPE_ORDERMGR);
							// CLEAR_TOP brings an existing MainActivity forward and removes the
							// screens above it. finish still closes this screen when MainActivity
							// was not in the stack.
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

	// 选择上门时间
	private void selectTime() {
		View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		final WheelMain wheelMain = new WheelMain(timepickerview);
		// The picker gets the screen height from ScreenInfo before initDateTimePicker runs.
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		// The picker starts on today with hour and minute 0. Calendar.MONTH is zero-based, for
		// example 0 for January, and is passed unchanged.
		wheelMain.initDateTimePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DATE), 0, 0);

		new AlertDialog.Builder(this)
				.setTitle(R.string.order_txt_time_dialog)
				.setView(timepickerview)
				.setPositiveButton(R.string.public_btn_sure,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The text shown is whatever wheelMain.getTime returns; subData
								// later appends seconds to it.
								timeView.setText(wheelMain.getTime());
							}
						})
				.setNegativeButton(R.string.public_btn_cancel, null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent it) {
		// Only RESULT_OK results are used. A cancelled pick leaves the field as it was and falls
		// through to the base class.
		if (requestCode == CHOOSE_ADDRESS && resultCode == RESULT_OK) {
			address.setText(it.getExtras().getString(AddressActivity.PARAMS_ADDRESS));
		} else if (requestCode == EDIT_CONTENT && resultCode == RESULT_OK) {
			remark.setText(it.getExtras().getString(EditContentActivity.PARAM_CONTENT));
		} else {
			super.onActivityResult(requestCode, resultCode, it);
		}
	}
}
