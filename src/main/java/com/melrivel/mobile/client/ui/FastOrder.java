/*
 * A fragment for placing a quick order without choosing a service type. The user picks a visit
 * time, an address and a remark, may dial customer service, and submits. onCreateView inflates the
 * layout and finds the views; listeners and the action bar are set in onActivityCreated, once the
 * host activity exists. Address and remark come back through this fragment's onActivityResult,
 * using BaseActivity's request codes. subData checks login, time and address before posting.
 * Success clears the order cache and opens MainActivity on its orders tab.
 */
package com.melrivel.mobile.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.common.EditContentActivity;
import com.melrivel.mobile.client.data.handler.AbstractDataHandler;
import com.melrivel.mobile.client.data.handler.MemoryDataHandler;
import com.melrivel.mobile.client.ui.base.BaseActivity;
import com.melrivel.mobile.client.ui.base.BaseFragment;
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
 * 一键发单
 * 
 */

public class FastOrder extends BaseFragment {
	private TextView timeView, address, remark;
	private Button btn, callBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with no parent, so the root's layout parameters from XML are not applied; the
		// returned view is attached by the fragment system.
		View rootView = inflater.inflate(R.layout.fastorder, null);
		initView(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// Listeners and the title need getActivity, which is available by this point.
		setLinstener();
		setParentActionBar();
	}

	private void initView(View rootView) {
		timeView = (TextView) rootView.findViewById(R.id.fastorder_time_tv);
		address = (TextView) rootView.findViewById(R.id.fastorder_address_tv);
		remark = (TextView) rootView.findViewById(R.id.fastorder_remark_tv);
		btn = (Button) rootView.findViewById(R.id.fastorder_sure_btn);
		callBtn = (Button) rootView.findViewById(R.id.fastorder_call_btn);

	}

	private void setLinstener() {

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				subData();
			}
		});

		callBtn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The service number from resources is normalised by getStandardPhoneNum before
				// use.
				String num = InputValidationUtil
						.getStandardPhoneNum(getString(R.string.customer_service_tel));
				 // ACTION_DIAL only opens the dialer with the number filled in; the user still
				 // places the call.
				 Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + num));
			     startActivity(intent);
			}
		});

		remark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), EditContentActivity.class);
				it.putExtra(EditContentActivity.PARAM_TITLE,
						getString(R.string.order_txt_remark_title));
				it.putExtra(EditContentActivity.PARAM_CONTENT, remark.getText()
						.toString().trim());
				// EDIT_CONTENT must match the remark case in onActivityResult below.
				startActivityForResult(it, BaseActivity.EDIT_CONTENT);
			}
		});

		address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(),
						AddressActivity.class);
				it.putExtra(AddressActivity.PARAMS_TYPE,
						AddressActivity.PARAMS_TYPE_CHOOSE);
				// CHOOSE_ADDRESS must match the address case in onActivityResult below.
				startActivityForResult(it, BaseActivity.CHOOSE_ADDRESS);
			}
		});

		timeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTime();
			}
		});
	}

	// 提交数据
	private void subData() {

		String mobile = (String) SharePreferenceUtils.readAccountInfo(getActivity(),
				"preferences_user_mobile");
		// Checks run in order and stop at the first failure. No stored mobile sends the user to
		// LoginActivity. After that, an empty time and then an empty address each show a toast.
		if (mobile.isEmpty()) {
			CommonUtil.showToast(getActivity(), R.string.prompt_invalid_login,
					Toast.LENGTH_LONG);
			startActivity(new Intent(getActivity(), LoginActivity.class));
		} else if (timeView.getText().toString().trim().isEmpty()) {
			CommonUtil.showToast(getActivity(), R.string.order_txt_time_dialog,
					Toast.LENGTH_SHORT);
		} else if (address.getText().toString().trim().isEmpty()) {
			CommonUtil.showToast(getActivity(),
					R.string.order_txt_address_remark, Toast.LENGTH_SHORT);
		} else {
			Map<String, Object> datas = new HashMap<String, Object>();
			datas.put("user_mobile", SharePreferenceUtils.readAccountInfo(getActivity(),
					"preferences_user_mobile"));
			// A picked time ending in 09:30 is sent ending in 09:30:00, the same form the custom
			// order uses.
			datas.put("order_time", timeView.getText().toString().trim()
					+ ":00");
			datas.put("user_address", address.getText().toString().trim());
			datas.put("user_remarks", remark.getText().toString().trim());
			// Unlike the custom order, no service_type is sent and the request goes to the
			// fast-order URL.
			requestNetworkData(getActivity(),
					AbstractDataHandler.URL_SUB_FAST_ORDER, datas, true,
					new BaseActivity.OnResultListener() {

						@Override
						public void onSucceed(JSONObject result, String msg)
								throws Exception {
							MemoryDataHandler.clearOrderCache();
							CommonUtil.showToast(getActivity(), msg, Toast.LENGTH_LONG);
							Intent it = new Intent(getActivity(), MainActivity.class);
							it.putExtra(MainActivity.PRAMS_TYPE, MainActivity.CODE_TYPE_ORDERMGR);
							// CLEAR_TOP brings an existing MainActivity forward and removes the
							// activities above it in the task. The fragment does not finish its
							// host itself.
							it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(it);
						}

						@Override
						public void onError(int error_code, String msg) {

						}

					});
		}
	}

	// 选择上门时间
	private void selectTime() {
		View timepickerview = LayoutInflater.from(getActivity()).inflate(
				R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(getActivity());
		final WheelMain wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);

		// Today's date with hour and minute 0 seeds the wheel. The month comes from Calendar.MONTH
		// and is zero-based.
		wheelMain.initDateTimePicker(year, month, day, 0, 0);

		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.order_txt_time_dialog)
				.setView(timepickerview)
				.setPositiveButton(R.string.public_btn_sure,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Only the positive button writes the wheel's time; cancel keeps
								// the previous text.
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

	@Override
	protected void setParentActionBar() {
		super.setParentActionBar();
		// The host must be a BaseActivity, or this cast throws ClassCastException. The left action
		// bar button is hidden for this screen.
		BaseActivity parent=(BaseActivity) getActivity();
		parent.setActionBarTitle(R.string.fastorder_txt_title);
		parent.hideLeftButton();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent it) {
		switch (requestCode) {
		// 地址
		case BaseActivity.CHOOSE_ADDRESS:
			// Only RESULT_OK updates the address, so backing out keeps the earlier one.
			if (resultCode == Activity.RESULT_OK) {
				address.setText(it.getExtras().getString(AddressActivity.PARAMS_ADDRESS));
			}

			break;

		// 订单备注
		case BaseActivity.EDIT_CONTENT:
			// The edited remark replaces the old one only on RESULT_OK.
			if (resultCode == Activity.RESULT_OK) {
				remark.setText(it.getExtras().getString(
						EditContentActivity.PARAM_CONTENT));
			}

			break;
		// Other request codes go to the base fragment.
		default:
			super.onActivityResult(requestCode, resultCode, it);
			break;
		}
	}

}
