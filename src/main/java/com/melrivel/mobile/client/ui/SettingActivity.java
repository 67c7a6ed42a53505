/*
 * Shows a settings list and sends each tapped position to the guide screen, a server web page, or
 * a version check. initData fills the row texts, and the positions that onItemClick switches on
 * must follow that same order. checkVersion sends the device details to the version endpoint. When
 * the server reports an update, it hands the returned details to UpdateManager.
 */
package com.melrivel.mobile.client.ui;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.adapter.MoreAdapter;
import com.melrivel.mobile.client.bean.Version;
import com.melrivel.mobile.client.common.WebViewActivity;
import com.melrivel.mobile.client.data.handler.AbstractDataHandler;
import com.melrivel.mobile.client.data.handler.DataCallBack;
import com.melrivel.mobile.client.data.handler.DataHelper;
import com.melrivel.mobile.client.net.JsonDataApi;
import com.melrivel.mobile.client.ui.base.BaseActivity;
import com.melrivel.mobile.client.util.CommonUtil;
import com.melrivel.mobile.client.util.UpdateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {
	private ListView listView;
	@Override
	public void initView() {
		setContentView(R.layout.setting);
		listView = (ListView) findViewById(R.id.setting_list);
	}

	@Override
	public void initData() {
		// Entries follow the row order used in onItemClick. Only index 3, the version-check row,
		// carries text: the app version prefixed with V.
		List<String> params = new ArrayList<String>();
		params.add("");
		params.add("");
		params.add("");
		params.add("V"+CommonUtil.getVerName(this));
		params.add("");
		MoreAdapter adapter = new MoreAdapter(this, params);
		listView.setAdapter(adapter);

	}
	
	private void gotoweb(String title, String url) {
		Intent it = new Intent(this, WebViewActivity.class);
		it.putExtra(WebViewActivity.PARAM_TITLE, title);
		// url is a path appended to CommonUtil.SERVER_ADDRESS, so the string resources hold only
		// the part after the server address.
		it.putExtra(WebViewActivity.PARAM_LINK, CommonUtil.SERVER_ADDRESS+url);
		startActivity(it);
	}

	@Override
	public void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				switch (arg2) {
				case 0:// 新手引导
					Intent it = new Intent(SettingActivity.this, GuideActivity.class);
					// GuideActivity is opened with PARAMS_TARGET set to false when started from
					// this list.
					it.putExtra(GuideActivity.PARAMS_TARGET, false);
					startActivity(it);
					break;
				case 1:// 版权协议
					gotoweb(getString(R.string.accountcenter_protocol), 
							getString(R.string.accountcenter_protocol_url));
					break;
				case 2:// 常见问题
					gotoweb(getString(R.string.accountcenter_question), 
							getString(R.string.accountcenter_question_url));
					break;
				case 3:// 检测新版本
					checkVersion();
					break;
				case 4:// 关于我们
					gotoweb(getString(R.string.accountcenter_about), 
							getString(R.string.accountcenter_about_url));
					break;
				default:
					break;
				}

			}
		});
	}
	
	private void checkVersion(){
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("device_id", CommonUtil.getDeviceId(this));
		params.put("device", android.os.Build.MODEL);
		// os joins "android", the release number and the os_info string. The whole params map is
		// then sent as one JSON string under device_info.
		params.put("os", "android"+android.os.Build.VERSION.RELEASE+getString(R.string.os_info));
		params.put("version", CommonUtil.getVerName(this));
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("device_info",CommonUtil.toJson(params));
		DataHelper.getDataHandler().handleRequest(AbstractDataHandler.URL_VERSION, map, true, new DataCallBack() {
			
			@Override
			public void onSucceed(JSONObject response, String msg) {
				try {
					final Version version = JsonDataApi.jsonToObject(response.getJSONObject("device_info"),
					Version.class);
					// Only when the server sets the update flag does UpdateManager receive the
					// download url, remark, force flag and version. The cancel callback given to
					// it does nothing.
					if(version.isUpdate()){
						UpdateManager manager = new UpdateManager(SettingActivity.this, version.getUrl(), version.getRemark(),
								version.getForce(), version.getVersion(), new UpdateManager.UpdateCancelListener() {
							
							@Override
							public void execute() {
							}
						});
						manager.doNewVersionUpdate();
					}
				} catch (JSONException e) {
					// A missing or malformed device_info object only logs the stack trace, and no
					// update prompt appears.
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(int code, String msg) {
				// The message passed to onError is shown as a short toast.
				CommonUtil.showToast(SettingActivity.this, msg, Toast.LENGTH_SHORT);
				
			}
		});
	}

	@Override
	public void setupActionBar() {
		setActionBarTitle(R.string.account_txt_more);
		
	}

}
