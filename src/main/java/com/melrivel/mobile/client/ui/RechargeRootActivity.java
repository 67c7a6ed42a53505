package com.melrivel.mobile.client.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.data.handler.AbstractDataHandler;
import com.melrivel.mobile.client.ui.base.BaseActivity;
import com.melrivel.mobile.client.util.CommonUtil;
import com.melrivel.mobile.client.util.SharePreferenceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 账户充值
 * The amount gets a recharge code from create_cash_order_code ("cash_order_code"), then
 * user_add_cash answers the payment state ("pay_state", "1" = paid). The screen shows the answer
 * and returns RESULT_OK only when paid. A later confirm of the same amount asks about the same code
 * again, so a recharge paid in the meantime is credited.
 */
public class RechargeRootActivity extends BaseActivity {

	private EditText moneyText;
	private TextView resultView;
	private String orderCode, orderMoney;

	@Override
	public void initView() {
		setContentView(R.layout.recharge);
		moneyText = (EditText) findViewById(R.id.recharge_money_et);
		resultView = (TextView) findViewById(R.id.recharge_result_tv);
	}

	@Override
	public void initData() {
	}

	@Override
	public void setListener() {
		findViewById(R.id.recharge_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				subData();
			}
		});
	}

	@Override
	public void setupActionBar() {
		setActionBarTitle(R.string.recharge_title);
	}

	private void subData() {
		final String money = moneyText.getText().toString().trim();
		if (money.isEmpty()) {
			CommonUtil.showToast(this, R.string.recharge_empty_money, Toast.LENGTH_SHORT);
			return;
		}
		double value;
		try {
			value = Double.parseDouble(money);
		} catch (NumberFormatException e) {
			value = 0;
		}
		if (!(value > 0)) {
			CommonUtil.showToast(this, R.string.recharge_invalid_money, Toast.LENGTH_SHORT);
			return;
		}
		if (orderCode != null && money.equals(orderMoney)) {
			addCash(orderCode, money);
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_mobile", SharePreferenceUtils.readAccountInfo(this, "preferences_user_mobile"));
		params.put("cash_money", money);
		requestNetworkData(this, AbstractDataHandler.URL_CREATE_CASH_ORDER_CODE, params, true,
				new OnResultListener() {
					@Override
					public void onSucceed(JSONObject data, String msg) throws Exception {
						orderCode = data.getString("cash_order_code");
						orderMoney = money;
						addCash(orderCode, money);
					}

					@Override
					public void onError(int code, String msg) {
					}
				});
	}

	private void addCash(String orderCode, String money) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_mobile", SharePreferenceUtils.readAccountInfo(this, "preferences_user_mobile"));
		params.put("cash_order_code", orderCode);
		params.put("cash_money", money);
		requestNetworkData(this, AbstractDataHandler.URL_USER_ADD_CASH, params, true,
				new OnResultListener() {
					@Override
					public void onSucceed(JSONObject data, String msg) throws Exception {
						resultView.setText(msg);
						if ("1".equals(data.optString("pay_state"))) {
							CommonUtil.showToast(RechargeRootActivity.this, msg, Toast.LENGTH_SHORT);
							setResult(RESULT_OK);
							finish();
						}
					}

					@Override
					public void onError(int code, String msg) {
					}
				});
	}
}
