/*
 * Logs a user in with a mobile number and an SMS code. Tapping the code button checks the number
 * and requests a code. On success it locks sending and starts a background thread that counts down
 * 60 seconds. Each second the thread posts to a main-thread Handler, which updates the button and
 * unlocks sending at the end. Tapping login checks that both fields are filled and posts number,
 * code and device id. On success it stores the login state, registers a push alias, binds the
 * device on the server and finishes. The canSend flag is the state shared by the click handler,
 * the request callback and the Handler.
 */
package com.melrivel.mobile.client.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.data.handler.AbstractDataHandler;
import com.melrivel.mobile.client.data.handler.DataCallBack;
import com.melrivel.mobile.client.data.handler.DataHelper;
import com.melrivel.mobile.client.ui.base.BaseActivity;
import com.melrivel.mobile.client.util.CommonUtil;
import com.melrivel.mobile.client.util.InputValidationUtil;
import com.melrivel.mobile.client.util.SharePreferenceUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * <p>
 * Title:LoginActivity
 * </p>
 * <p>
 * Description:登录页
 * </p>
 */
public class LoginActivity extends BaseActivity {

    // 是否可以发送验证码
    private boolean canSend = true;
    // 总共60s的倒计时
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // msg.what carries the seconds left. Values 60 down to 2 show that number before the
        // resend text. Value 1 is the last message: it restores the button title and background
        // and sets canSend back to true.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                getCodeBtn.setText(getString(R.string.enter_authcode_btn_title));
                getCodeBtn.setBackgroundResource(R.drawable.function_resend_selector);
                canSend = true;
            } else {
                getCodeBtn.setText(msg.what + getString(R.string.enter_authcode_btn_resend));
            }
        };
    };

    /**
     * Runs on its own thread, so the one-second sleeps never block the UI. It only talks to the
     * views through mHandler.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // The first message, 60, is sent one second after start and the last, 1, after sixty
            // seconds. For example, five seconds in, the button reads 56 followed by the resend
            // text.
            for (int i = 60; i > 0; i--) {
                SystemClock.sleep(1000);
                // A closed screen's countdown ends here.
                if (isFinishing()) {
                    return;
                }
                // The count is passed as the message's what value because views may only be
                // changed on the main thread, where mHandler runs.
                mHandler.sendEmptyMessage(i);
            }
        }
    };

    private Button loginBtn;
    private EditText mobileInput;
    private EditText codeInput;
    private Button getCodeBtn;
    private Button notgotBtn;
    private LinearLayout infoLayout;
    private Button callBtn;

    @Override
    public void initView() {
        setContentView(R.layout.login);
        mobileInput = (EditText) findViewById(R.id.login_id_et);
        codeInput = (EditText) findViewById(R.id.login_pw_et);
        loginBtn = (Button) findViewById(R.id.login_btn);
        getCodeBtn = (Button) findViewById(R.id.login_get_btn);
        notgotBtn = (Button) findViewById(R.id.login_notget_btn);
        infoLayout = (LinearLayout) findViewById(R.id.login_info_layout);
        callBtn = (Button) findViewById(R.id.login_call_btn);
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {
        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: empty number, invalid format, then canSend. While a
                // countdown runs, taps with a valid number do nothing.
                if (mobileInput.getText().toString().trim().isEmpty()) {
                    CommonUtil.showToast(LoginActivity.this, getString(R.string.prompt_empty_mobile), Toast.LENGTH_SHORT);
                } else if (!InputValidationUtil.validatePhoneNum(mobileInput.getText().toString().trim())) {
                    CommonUtil.showToast(LoginActivity.this, R.string.prompt_invalid_phonenumber, Toast.LENGTH_LONG);
                } else if (canSend) {
                    sendAuthCode();
                }
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subData();
            }
        });

        notgotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoLayout.setVisibility(View.VISIBLE);
            }
        });

        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The service number from resources is normalized before being put into a tel:
                // URI. ACTION_DIAL only opens the dialer with the number filled in; it does not
                // place the call.
                final String tel = InputValidationUtil.getStandardPhoneNum(getString(R.string.customer_service_tel));
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                startActivity(intent);
            }
        });
    }

    @Override
    public void setupActionBar() {
        setActionBarTitle(R.string.app_name);
    }

    /**
     * 获取验证码
     */
    private void sendAuthCode() {

        // The button is greyed as soon as the request starts, before any reply arrives.
        getCodeBtn.setBackgroundResource(R.drawable.login_notgot_selector);
        getCodeBtn.setTextColor(getResources().getColor(R.color.global_darkgray));

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_mobile", mobileInput.getText().toString().trim());
        // The mobile number is sent with the "login" action name to the captcha endpoint.
        params.put("action_name", "login");

        requestNetworkData(this, AbstractDataHandler.URL_GET_CAPTCHA, params, true, new OnResultListener() {
            @Override
            public void onSucceed(JSONObject response, String msg) throws Exception {
                // Sending is locked only after the server accepts the request. The countdown
                // thread's final message is what unlocks it again.
                canSend = false;
                CommonUtil.showToast(LoginActivity.this, msg, Toast.LENGTH_LONG);
                SMSThread();
            }

            @Override
            public void onError(int code, String msg) {
                // Sending is still allowed, so the button shows that again.
                getCodeBtn.setBackgroundResource(R.drawable.function_resend_selector);
            }

        });
    }

    /**
     * Each call starts a new thread with the same runnable. Because canSend is false until the
     * final message, sendAuthCode cannot start a second countdown meanwhile.
     */
    private void SMSThread() {
        new Thread(mRunnable).start();
    }

    /**
     * 用户登录
     */
    private void subData() {

        final String mobile = mobileInput.getText().toString().trim();
        final String authCode = codeInput.getText().toString().trim();
        // Either empty field shows a toast and returns before any request is made.
        if (TextUtils.isEmpty(mobile)) {
            CommonUtil.showToast(this, R.string.prompt_empty_mobile, Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(authCode)) {
            CommonUtil.showToast(this, R.string.prompt_empty_authcode, Toast.LENGTH_SHORT);
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", mobile);
        params.put("captcha", authCode);
        // The device id is sent with the login so the server can tie the session to this install.
        params.put("device_id", CommonUtil.getDeviceId(this));

        requestNetworkData(this, AbstractDataHandler.URL_LOGIN, params, true, new OnResultListener() {
            @Override
            public void onSucceed(JSONObject response, String msg) {
                // saveUserProfile must run before bindDerviceId, because the alias and the bind
                // request read the mobile number back from the stored preferences.
                saveUserProfile(mobile);
                bindDerviceId();
                finish();
            }

            @Override
            public void onError(int code, String msg) {

            }

        });
    }

    /**
     * 存储用户信息
     * @param mobile
     */
    private void saveUserProfile(String mobile) {
        // The login flag and the number are both kept in account preferences; other screens read
        // the number from there.
        SharePreferenceUtils.keepAccountInfo(this, "preferences_login_state", true);
        SharePreferenceUtils.keepAccountInfo(this, "preferences_user_mobile", mobile);
    }

    /**
     * 绑定设备
     */
    private void bindDerviceId() {
        // The alias is the stored mobile number, an underscore, then the device id; for number m
        // and id d it is "m_d". No tags are set.
        JPushInterface.setAliasAndTags(getApplicationContext(), SharePreferenceUtils.readAccountInfo(this,
                "preferences_user_mobile")
                + "_" + CommonUtil.getDeviceId(this), null, new TagAliasCallback() {
            @Override
            public void gotResult(int arg0, String arg1, Set<String> arg2) {
                // The result is only logged; a failed alias registration does not affect the
                // login.
                Log.i("result", arg1);
            }
        });

        // The bind request is sent only when a stored number is non-empty. Both callbacks ignore
        // the outcome.
        if (!TextUtils.isEmpty((String) SharePreferenceUtils.readAccountInfo(this,
                "preferences_user_mobile"))) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_mobile",
                    SharePreferenceUtils.readAccountInfo(this, "preferences_user_mobile"));
            params.put("device_id", CommonUtil.getDeviceId(this));

            DataHelper.getDataHandler().handleRequest(AbstractDataHandler.URL_BIND_ANDROID_PUSH_INFO, params, true,
                    new DataCallBack() {

                        @Override
                        public void onSucceed(JSONObject response, String msg) {

                        }

                        @Override
                        public void onError(int code, String msg) {

                        }

                    });
        }
    }

}
