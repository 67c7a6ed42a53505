/*
 * Hosts the app's five bottom tabs in a FragmentTabHostFix, each with an image-only indicator over
 * its own fragment class. On creation, when a mobile number is stored, it registers the push alias
 * and sends the device bind request. A new intent can switch the tab by index and ask the selected
 * list fragment to reload. Back must be pressed twice within two seconds to leave. The message
 * receiver is registered in onResume and unregistered in onPause.
 */
package com.melrivel.mobile.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.data.handler.AbstractDataHandler;
import com.melrivel.mobile.client.data.handler.DataCallBack;
import com.melrivel.mobile.client.data.handler.DataHelper;
import com.melrivel.mobile.client.ui.base.BaseActivity;
import com.melrivel.mobile.client.ui.base.BaseListFragment;
import com.melrivel.mobile.client.util.CommonUtil;
import com.melrivel.mobile.client.util.SharePreferenceUtils;
import com.melrivel.mobile.client.widget.FragmentTabHostFix;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * <p>
 * Title:MainActivity
 * </p>
 * <p>
 * Description:主页Activity
 * </p>
 */
public class MainActivity extends BaseActivity {

    /**
     * These codes match the order tabs are added in onCreate: home 0, order management 1, fast
     * order 2, account 4. Index 3 is the find tab, which has no code here.
     */
    public static final int CODE_TYPE_HOME = 0;
    public static final int CODE_TYPE_ORDERMGR = 1;
    public static final int CODE_TYPE_FASTORDER = 2;
    public static final int CODE_TYPE_ACCOUNT = 4;
    /**
     * Key of the int extra that onNewIntent reads as the tab index to show.
     */
    public static String PRAMS_TYPE = "prams_type";
    /**
     * Key of the boolean extra that asks the selected list fragment to reload its page.
     */
    public static final String PARAM_NEED_RELOAD = "PARAM_NEED_RELOAD";// 是否需要重新加载

    private FragmentTabHostFix mTabHost;
    protected boolean isInit;
    /**
     * Set by the first Back press and cleared by a delayed task two seconds later.
     */
    private boolean doubleBackToExitPressedOnce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        mTabHost = (FragmentTabHostFix) findViewById(android.R.id.tabhost);
        // The tab host is set up with this activity's support FragmentManager and the
        // R.id.realtabcontent container before any tab is added.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // Each tab's tag is its localized title string, and the order of these addTab calls fixes
        // the tab indices used by changeTab.
        mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.tabbar_home))
                .setIndicator(createTab(R.drawable.selector_tab_home)), Home.class, null);

        mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.tabbar_ordermgr))
                .setIndicator(createTab(R.drawable.selector_tab_ordermgr)), OrderMgrHome.class, null);

        mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.tabbar_order))
                .setIndicator(createTab(R.drawable.selector_tab_order)), FastOrder.class, null);

        mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.tabbar_find))
                .setIndicator(createTab(R.drawable.selector_tab_find)), Find.class, null);

        mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.tabbar_accountcenter))
                .setIndicator(createTab(R.drawable.selector_tab_account)), AccountHome.class, null);

        // Every tab switch passes the new tab's tag, the title string, to refreshTitleBar.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                refreshTitleBar(tabId);
            }
        });

        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener());

        // 设置别名
        setAliasAndTags();

        // 绑定设备
        bindDerviceId();
    }

    /**
     * 绑定设备
     */
    private void bindDerviceId() {
        // Nothing is sent when no mobile number has been stored, for example before the first
        // login. Both callbacks ignore the outcome.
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

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent without the extra yields -1, and that value is passed to changeTab as it is.
        Log.i("onNewIntent", intent.getIntExtra(PRAMS_TYPE, -1) + "");
        this.changeTab(intent.getIntExtra(PRAMS_TYPE, -1));
        boolean needReload = intent.getBooleanExtra(PARAM_NEED_RELOAD, false);
        // The reload runs after changeTab, so it targets the newly selected tab, and only a
        // BaseListFragment reacts to it.
        if (needReload) {// 如果需要重新加载
            Fragment mFragment = mTabHost.getCurrentSelectedFragment();
            if (mFragment instanceof BaseListFragment) {// 如果是BaseListFragment，需要重新加载
                BaseListFragment mylistFragment = (BaseListFragment) mFragment;
                mylistFragment.reloadPage();
            }
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void setupActionBar() {

    }

    /**
     * Builds an image-only indicator that shows the given selector drawable centered without
     * scaling.
     */
    private View createTab(int res) {
        ImageView imageView = new ImageView(MainActivity.this);
        imageView.setImageResource(res);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        return imageView;
    }

    public void changeTab(int index) {
        // The index follows the addTab order in onCreate, matching the CODE_TYPE constants.
        mTabHost.setCurrentTab(index);
    }

    /**
     * 每次改变Tab之后，重新调整Titlebar
     * @param tabId
     */
    private void refreshTitleBar(String tabId) {

    }

    /**
     * 设置别名
     */
    private void setAliasAndTags() {
        // The same alias format as at login, stored mobile number plus underscore plus device id,
        // is set again each time this activity is created with a stored number.
        if (!TextUtils.isEmpty((String) SharePreferenceUtils.readAccountInfo(this,
                "preferences_user_mobile"))) {
            JPushInterface.setAliasAndTags(getApplicationContext(), SharePreferenceUtils.readAccountInfo(this,
                    "preferences_user_mobile")
                    + "_" + CommonUtil.getDeviceId(this), null, new TagAliasCallback() {
                @Override
                public void gotResult(int arg0, String arg1, Set<String> arg2) {
                    Log.i("result", arg1);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // If the first press is at 0 s, a second press at 1.5 s clears app memory and finishes. A
        // press at 2.5 s, after the reset, shows the toast again instead.
        if (doubleBackToExitPressedOnce) {
            CommonUtil.clearAppMemory();
            finish();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with the registration in onResume, so the receiver is active
        // only while this screen is in the foreground.
        unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        registerMessageReceiver();
        super.onResume();
    }

}
