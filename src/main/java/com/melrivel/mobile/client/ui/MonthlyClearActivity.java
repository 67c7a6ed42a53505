/*
 * Collects a start time, address, house type and remark, and submits them as an order. initData
 * fetches house types with their prices into list. The click handlers in setListener open a
 * picker, an editor, an address chooser or a date dialog, and onActivityResult writes each result
 * back into the text views. The sure button runs subData, which checks login and the required
 * fields and then posts the form. list and houseIndex together tie the house type shown to the
 * price value that is sent, so houseIndex must stay a valid index into list.
 */
package com.melrivel.mobile.client.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.bean.HouseMoney;
import com.melrivel.mobile.client.common.EditContentActivity;
import com.melrivel.mobile.client.common.NotifyDatePickActivity;
import com.melrivel.mobile.client.data.handler.AbstractDataHandler;
import com.melrivel.mobile.client.data.handler.MemoryDataHandler;
import com.melrivel.mobile.client.net.JsonDataApi;
import com.melrivel.mobile.client.ui.base.BaseActivity;
import com.melrivel.mobile.client.ui.time.ScreenInfo;
import com.melrivel.mobile.client.ui.time.WheelMain;
import com.melrivel.mobile.client.util.CommonUtil;
import com.melrivel.mobile.client.util.SharePreferenceUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MonthlyClearActivity extends BaseActivity {
	/**
	 * These views hold the form's state: subData reads and checks their text rather than any
	 * separate fields.
	 */
	private TextView timeView, address, housetype, fee, remark;
	private Button btn;
	/**
	 * Null until the first successful load; the house-type click handler checks this to show an
	 * error toast instead of the picker.
	 */
	private List<HouseMoney> list;
	/**
	 * Index into list for the chosen house type. Each load sets it to 0, matching the first entry
	 * shown, and the picker result replaces it.
	 */
	private int houseIndex;

	public static String PARAMS_AUNT_CODE = "params_aunt_code";

	@Override
	public void initView() {
		// The layout must be set before the findViewById calls below, or they find nothing.
		this.setContentView(R.layout.clear_monthly);
		this.timeView = ((TextView) findViewById(R.id.monthly_clear_time_tv));
		this.address = ((TextView) findViewById(R.id.monthly_clear_address_tv));
		this.housetype = ((TextView) findViewById(R.id.monthly_clear_housetype_tv));
		this.fee = ((TextView) findViewById(R.id.monthly_clear_fee_tv));
		this.remark = ((TextView) findViewById(R.id.monthly_clear_remark_tv));
		this.btn = ((Button) findViewById(R.id.monthly_clear_sure_btn));
	}

	@Override
	public void initData() {
		// Called at start and again by the action bar reload button; each success replaces list
		// and resets the house choice.
		requestNetworkData(this, AbstractDataHandler.URL_GET_MONTH_ORDER_DATA,
				null, false, new OnResultListener() {

					@Override
					public void onSucceed(JSONObject json, String message)
							throws Exception {
						list = JsonDataApi.jsonToList(
								json.getJSONArray("house_money"),
								HouseMoney.class);
						// Resetting keeps the index in range of the new list, e.g. an earlier pick
						// of 3 against a reloaded list of 2 entries would otherwise fail in
						// subData.
						houseIndex = 0;
						// On an empty array the house type and fee views keep whatever text they
						// had before.
						if (list.size() > 0) {
							housetype.setText(list.get(0).getHouse());
							fee.setText(getString(
									R.string.order_txt_fee_money,
									list.get(0).getMoney_label()));
						}
					}

					@Override
					public void onError(int code, String message) {
					}
				});
	}

	@Override
	public void setListener() {
		this.btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				subData();
			}

		});

		// The names are copied in list order, so the index the picker returns maps straight back
		// into list; the current index is passed so the picker opens on the present choice.
		this.housetype.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (list != null) {
					String[] houses = new String[list.size()];
					for (int i = 0; i < list.size(); i++) {
						houses[i] = list.get(i).getHouse();
					}
					Intent it = new Intent(MonthlyClearActivity.this,
							NotifyDatePickActivity.class);
					it.putExtra("param_title",
							getString(R.string.order_txt_housetype_2));
					it.putExtra("param_option_array",
							houses);
					it.putExtra("param_current_index",
							houseIndex);
					// PICK_DATE is the request code onActivityResult uses for the house type.
					startActivityForResult(it, PICK_DATE);
				} else {
					// Reached when no load has succeeded yet, so there is nothing to pick from.
					CommonUtil.showToast(MonthlyClearActivity.this,
							R.string.order_txt_housetype_error,
							Toast.LENGTH_LONG);
				}
			}

		});

		this.remark.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(MonthlyClearActivity.this,
						EditContentActivity.class);
				it.putExtra(EditContentActivity.PARAM_TITLE,
						getString(R.string.order_txt_remark_title));
				// The current remark is passed so the editor opens with the existing text.
				it.putExtra(EditContentActivity.PARAM_CONTENT, remark.getText()
						.toString().trim());
				startActivityForResult(it, EDIT_CONTENT);
			}

		});

		this.address.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(MonthlyClearActivity.this,
						AddressActivity.class);
				// Opens the address screen in choose mode; the chosen address returns under
				// CHOOSE_ADDRESS.
				it.putExtra(AddressActivity.PARAMS_TYPE,
						AddressActivity.PARAMS_TYPE_CHOOSE);
				startActivityForResult(it, CHOOSE_ADDRESS);
			}
		});

		this.timeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTime();
			}
		});
	}

	@Override
	public void setupActionBar() {
		this.setActionBarTitle(R.string.monthly_clear_title);
		this.setRightButtonImage(R.drawable.reload_selector,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reloading also resets the chosen house type to the first entry.
						initData();
					}
				});
	}

	/**
	 * 弹出时间选择框
	 */
	private void selectTime() {
		// The wheel picker gets the screen height and starts at today's date with hour and minute
		// 0; Calendar.MONTH is zero-based and is passed unchanged.
		final View timepickerview = LayoutInflater.from(this).inflate(
				R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		final WheelMain wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		wheelMain.initDateTimePicker(year, month, day, 0, 0);

		new AlertDialog.Builder(this)
				.setTitle(R.string.order_txt_time_dialog)
				.setView(timepickerview)
				.setPositiveButton(R.string.public_btn_sure,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Only the positive button writes the time; cancel leaves the
								// earlier text in place.
								timeView.setText(wheelMain.getTime());
							}
						})
				.setNegativeButton(R.string.public_btn_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	private void subData() {
		// Checks run in order and stop at the first failure: login, then time, address and house
		// type. An empty stored mobile opens the login screen instead of sending.
		if (((String) SharePreferenceUtils.readAccountInfo(this,
				"preferences_user_mobile")).isEmpty()) {
			CommonUtil.showToast(this, R.string.prompt_invalid_login,
					Toast.LENGTH_LONG);
			Intent it = new Intent(this, LoginActivity.class);
			startActivity(it);
		} else if (this.timeView.getText().toString().trim().isEmpty()) {
			CommonUtil.showToast(this, R.string.order_txt_time_dialog,
					Toast.LENGTH_SHORT);
		} else if (this.address.getText().toString().trim().isEmpty()) {
			CommonUtil.showToast(this, R.string.order_txt_address_remark,
					Toast.LENGTH_SHORT);
		} else if (this.housetype.getText().toString().trim().isEmpty()) {
			CommonUtil.showToast(this, R.string.order_txt_housetype_remark,
					Toast.LENGTH_SHORT);
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put(
					"user_mobile",
					SharePreferenceUtils.readAccountInfo(this,
							"preferences_user_mobile"));
			// ":00" is appended to the picked text, so a text ending in hours and minutes such as
			// 09:30 is sent as 09:30:00.
			params.put("order_start_time", this.timeView.getText().toString()
					.trim() + ":00");
			params.put("user_address", this.address.getText().toString().trim());
			// The remark is optional and is sent even when empty.
			params.put("user_remarks", this.remark.getText().toString().trim());
			// The server gets the money value of the chosen entry, not the label shown in the fee
			// view.
			params.put("house_value", list.get(houseIndex).getMoney_val());
			requestNetworkData(this,
					AbstractDataHandler.URL_SUB_MONTH_ORDER, params, true,
					new OnResultListener() {
						
						@Override
						public void onSucceed(JSONObject content, String message)
								throws Exception {
							MemoryDataHandler.clearOrderCache();// 清空缓存数据 
							CommonUtil.showToast(MonthlyClearActivity.this, message,
									Toast.LENGTH_LONG);
							Intent it = new Intent(MonthlyClearActivity.this,
									MainActivity.class);
							it.putExtra(MainActivity.PRAMS_TYPE, MainActivity.CODE_TYPE_ORDERMGR);
							// With CLEAR_TOP and finish, the user returns to MainActivity with
							// the orders tab, and this form is removed from the back stack.
							it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// The order cache is cleared first, so the orders view is not shown
							// with stale data.
							startActivity(it);
							finish();
						}
						
						@Override
						public void onError(int code, String message) {
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent it) {
		// Request codes match those set in setListener: PICK_DATE house type, EDIT_CONTENT remark,
		// CHOOSE_ADDRESS address.
		switch (requestCode) {
		// The picker returns the chosen index, which both picks the entry to show and becomes the
		// one subData sends.
		case PICK_DATE:
			if (resultCode == RESULT_OK) {
				houseIndex = it.getExtras().getInt(
						"param_current_index");
				housetype.setText(list.get(houseIndex).getHouse());
				fee.setText(getString(R.string.order_txt_fee_money, list.get(
						houseIndex).getMoney_label()));
			}
			break;
		case EDIT_CONTENT:
			if (resultCode == RESULT_OK) {
				String content = it.getExtras().getString(
						EditContentActivity.PARAM_CONTENT);
				remark.setText(content);
			}
			break;
		case CHOOSE_ADDRESS:
			// Results with any other resultCode, such as a cancel, leave the field unchanged.
			if (resultCode == RESULT_OK) {
				String content = it.getExtras().getString(
						AddressActivity.PARAMS_ADDRESS);
				address.setText(content);
			}
			break;

		// Request codes not handled here go to the base class.
		default:
			super.onActivityResult(requestCode, resultCode, it);
			break;
		}
	}

}
