/*
 * Shows the loading layout, waits half a second, then either sends the user to the guide screen or
 * checks the network and asks the server whether a newer version exists. The version reply is
 * mapped onto a Version object, and an update is handed to UpdateManager, whose cancel listener
 * resumes the flow. Every path except the guide path ends in gotoMain. These are no network, a
 * request error, an unreadable reply, no update and a cancelled update. gotoMain opens
 * MainActivity and finishes this screen.
 */
package com.melrivel.mobile.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.bean.Version;
import com.melrivel.mobile.client.data.handler.AbstractDataHandler;
import com.melrivel.mobile.client.data.handler.DataCallBack;
import com.melrivel.mobile.client.data.handler.DataHelper;
import com.melrivel.mobile.client.net.JsonDataApi;
import com.melrivel.mobile.client.util.CommonUtil;
import com.melrivel.mobile.client.util.SharePreferenceUtils;
import com.melrivel.mobile.client.util.UpdateManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>
 * Title:LoadingActivity
 * </p>
 * <p>
 * Description:程序入口，loading页
 * </p>
 */
public class LoadingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);

        // The Handler is built on the main thread, so the check after the 500 ms delay also runs
        // there and may start activities and show toasts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 判断是否首次运行
                if (SharePreferenceUtils.readBoolean(LoadingActivity.this, "preferences_guide")) {
                    // When the stored flag reads true, the guide is opened with PARAMS_TARGET set
                    // to true, and this path skips the network and version check entirely.
                    Intent intent = new Intent(LoadingActivity.this, GuideActivity.class);
                    intent.putExtra(GuideActivity.PARAMS_TARGET, true);
                    startActivity(intent);
                    finish();
                    // The transition override is called after startActivity and finish so that it
                    // replaces the default animation for this switch.
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    initData();
                }
            }
        }, 500);
    }

    private void initData() {

        // 获得context
        CommonUtil.context = this;

        // 判断是否有可用网络
        if (CommonUtil.isNetworkAvailable(this)) {
            // 检查更新
            Map<String, Object> params = new HashMap<String, Object>();
            // The device id, model, OS string and app version name describe this install to the
            // version endpoint.
            params.put("device_id", CommonUtil.getDeviceId(this));
            params.put("device", android.os.Build.MODEL);
            params.put("os", "android" + android.os.Build.VERSION.RELEASE + getString(R.string.os_info));
            params.put("version", CommonUtil.getVerName(this));

            Map<String, Object> map = new HashMap<String, Object>();
            // The four device fields are serialized into one JSON string and sent as the single
            // "device_info" parameter, so the server gets nested JSON rather than separate fields.
            map.put("device_info", CommonUtil.toJson(params));

            DataHelper.getDataHandler().handleRequest(AbstractDataHandler.URL_VERSION, map, true, new DataCallBack() {

                @Override
                public void onSucceed(JSONObject response, String msg) {
                    try {
                        // The reply's "device_info" object is mapped onto Version. A missing key
                        // makes getJSONObject throw, which sends the flow to the catch below.
                        Version version = JsonDataApi.jsonToObject(response.getJSONObject("device_info"),
                                Version.class);
                        checkVersion(version);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A reply that can't be read still continues to the main page.
                        gotoMain();
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    // The server's message is shown, and startup still continues to the main page,
                    // so a failed check never stops the app here.
                    CommonUtil.showToast(LoadingActivity.this, msg, Toast.LENGTH_SHORT);
                    gotoMain();
                }

            });
        } else {
            // Without a network no version request is made; the long toast is shown and the main
            // page opens directly.
            CommonUtil.showToast(this, R.string.prompt_invalid_network_state, Toast.LENGTH_LONG);
            gotoMain();
        }
    }

    /**
     * 判断升级策略
     * @param version
     */
    private void checkVersion(Version version) {

        // 判断是否需要更新
        if (version.isUpdate()) {
            // Only a version flagged for update builds an UpdateManager with the download url,
            // remark, force flag and version. On this path gotoMain is reached only through the
            // cancel listener.
            UpdateManager updateManager = new UpdateManager(this, version.getUrl(), version.getRemark(),
                    version.getForce(), version.getVersion(), new UpdateManager.UpdateCancelListener() {
                        @Override
                        public void execute() {
                            gotoMain();
                        }
                    });
            updateManager.doNewVersionUpdate();
        } else {
            gotoMain();
        }

    }

    /**
     * 进入主页面
     */
    private void gotoMain() {
        // Finishing after the start removes the loading screen from the back stack.
        Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        // The push SDK is told about each resume and pause, in step with this activity's
        // lifecycle.
        JPushInterface.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        JPushInterface.onPause(this);
        super.onPause();
    }
}
