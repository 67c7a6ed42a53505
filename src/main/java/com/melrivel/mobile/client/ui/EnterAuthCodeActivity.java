/*
 * Confirms a balance payment with an SMS code. initData reads the OrderInfo passed under
 * Constant.SER_KEY and the stored mobile. It then requests a "pay" captcha for that mobile and
 * starts a 60-second countdown on a background thread. The thread posts each remaining second to
 * mHandler, which updates the resend button on the UI thread. Resend works only after a countdown
 * has ended. Confirm posts the order code, price and typed code and returns RESULT_OK on success.
 */
package com.melrivel.mobile.client.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.bean.OrderInfo;
import com.melrivel.mobile.client.data.handler.AbstractDataHandler;
import com.melrivel.mobile.client.ui.base.BaseActivity;
import com.melrivel.mobile.client.util.CommonUtil;
import com.melrivel.mobile.client.util.Constant;
import com.melrivel.mobile.client.util.InputValidationUtil;
import com.melrivel.mobile.client.util.SharePreferenceUtils;
import com.melrivel.mobile.client.util.TextFormatUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 输入验证码页面
 * 
 */
public class EnterAuthCodeActivity extends BaseActivity implements
		View.OnClickListener {
	private Button sure, resend;
	private EditText codeInput;
	private OrderInfo orderInfo;
	private String mobile;
	/**
	 * False until the first countdown reaches its last tick, so resend taps are ignored while a
	 * code was just sent.
	 */
	private boolean canSend;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what is the number of seconds left. 1 is the last tick and re-enables sending.
			// Any other value is shown before the resend suffix, e.g. 42 shows as "42" followed by
			// that string.
			if (msg.what == 1) {
				resend.setText(getString(R.string.enter_authcode_btn_title));
				resend.setBackgroundResource(R.drawable.function_resend_selector);
				canSend = true;
			} else {
				resend.setText(msg.what
						+ getString(R.string.enter_authcode_btn_resend));
			}
		}
	};
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			// Runs off the UI thread, so it only posts messages: the first, 60, arrives after
			// about one second and the last, 1, after about sixty.
			for (int i = 60; i > 0; i--) {
				SystemClock.sleep(1000);
				// A closed screen's countdown ends here.
				if (isFinishing()) {
					return;
				}
				mHandler.sendEmptyMessage(i);
			}
		}

	};

	@Override
	public void initView() {
		setContentView(R.layout.enter_authcode);
		sure = (Button) findViewById(R.id.enter_authcode_sure_btn);
		resend = (Button) findViewById(R.id.enter_authcode_resend_btn);
		codeInput = (EditText) findViewById(R.id.enter_authcode_et);
	}

	@Override
	public void initData() {
		Bundle bundle = getIntent().getExtras();
		orderInfo = (OrderInfo) bundle.getSerializable(Constant.SER_KEY);
		// The stored mobile fills the info text through TextFormatUtils.numberformat, and it is
		// the number the captcha is requested for.
		mobile = (String) SharePreferenceUtils.readAccountInfo(EnterAuthCodeActivity.this, "preferences_user_mobile");
		TextView remark = (TextView) findViewById(R.id.enter_authcode_info_tv);
		remark.setText(getString(R.string.enter_authcode_txt_remark,
				TextFormatUtils.numberformat(mobile)));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_mobile", mobile);
		map.put("action_name", "pay");
		requestNetworkData(EnterAuthCodeActivity.this,
				AbstractDataHandler.URL_GET_CAPTCHA, map, true,
				new OnResultListener() {

					@Override
					public void onSucceed(JSONObject result, String msg)
							throws Exception {

					}

					@Override
					public void onError(int error_code, String msg) {

					}
				});
		// The countdown starts together with the first request, without waiting for its reply.
		SMSThread();
	}

	@Override
	public void setListener() {
		sure.setOnClickListener(this);
		resend.setOnClickListener(this);
	}

	// 避免阻塞UI，开启线程操作
	private void SMSThread() {
		new Thread(mRunnable).start();
	}

	// 提交数据
	private void subData() {
		String code = codeInput.getText().toString().trim();
		// An invalid code only shows the hint toast; nothing is posted.
		if (!InputValidationUtil.validateAuthCode(code)) {
			CommonUtil.showToast(this, R.string.enter_authcode_txt_hint,
					Toast.LENGTH_SHORT);
			return;
		} else {
			Map<String, Object> datas = new HashMap<String, Object>();
			datas.put("user_mobile", SharePreferenceUtils.readAccountInfo(EnterAuthCodeActivity.this, "preferences_user_mobile"));
			datas.put("order_code", orderInfo.getOrder_code());
			// The paid amount is the full order price, converted with String.valueOf.
			datas.put("payed_price", String.valueOf(orderInfo.getOrder_price()));
			datas.put("captcha", code);
			requestNetworkData(EnterAuthCodeActivity.this,
					AbstractDataHandler.URL_USER_BALANCE_PAY, datas, true,
					new OnResultListener() {

						@Override
						public void onSucceed(JSONObject result, String msg)
								throws Exception {
							CommonUtil.showToast(EnterAuthCodeActivity.this,
									msg, Toast.LENGTH_SHORT);
							// RESULT_OK tells the screen that started this one that the payment
							// went through.
							setResult(Activity.RESULT_OK);
							finish();
						}

						@Override
						public void onError(int error_code, String msg) {

						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enter_authcode_resend_btn:
			if (canSend) {
				// The flag and the disabled background change before the request, so a second tap
				// cannot send another code until the new countdown ends.
				canSend = false;
				resend.setBackgroundResource(R.drawable.function_bt_disable_icon);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("user_mobile", mobile);
				map.put("action_name", "pay");
				requestNetworkData(EnterAuthCodeActivity.this,
						AbstractDataHandler.URL_GET_CAPTCHA, map, true,
						new OnResultListener() {

							@Override
							public void onSucceed(JSONObject result, String msg)
									throws Exception {

							}

							@Override
							public void onError(int error_code, String msg) {

							}
						});
				SMSThread();
			}

			break;

		case R.id.enter_authcode_sure_btn:
			subData();
			break;
		}
	}

	@Override
	public void setupActionBar() {
		setActionBarTitle(R.string.enter_authcode_txt_title);
	}

}
