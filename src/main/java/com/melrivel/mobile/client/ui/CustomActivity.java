/*
 * Lists the custom-order service types fetched from the server and moves on to the second step for
 * the one the adapter reports as chosen. initData requests the types. On success it builds the
 * adapter and adds a footer. The footer's confirm button reads the adapter's selected code, looks
 * up that type's link in the fetched list and passes both to CustomStepTwoActivity.
 */
package com.melrivel.mobile.client.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.adapter.ServiceAdapter;
import com.melrivel.mobile.client.bean.ServiceType;
import com.melrivel.mobile.client.data.handler.AbstractDataHandler;
import com.melrivel.mobile.client.net.JsonDataApi;
import com.melrivel.mobile.client.ui.base.BaseActivity;
import com.melrivel.mobile.client.util.CommonUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 自定义订单第一步
 * 
 */
public class CustomActivity extends BaseActivity {
	private ListView listView;
	private ServiceAdapter adapter;
	private List<ServiceType> serviceTypes;

	@Override
	public void initView() {
		setContentView(R.layout.custom_order);

		listView = (ListView) findViewById(R.id.custom_order_list);
	}

	@Override
	public void initData() {

		requestNetworkData(CustomActivity.this,
				AbstractDataHandler.URL_GET_PRIVATE_CUSTOM_TYPE_DATA,
				new HashMap<String, Object>(), false, new OnResultListener() {

					@Override
					public void onSucceed(JSONObject result, String msg)
							throws Exception {
						// The response's "service_type" array becomes the list used by both the
						// adapter and the footer's link lookup.
						serviceTypes = JsonDataApi.jsonToList(
								result.getJSONArray("service_type"),
								ServiceType.class);
						adapter = new ServiceAdapter(CustomActivity.this,
								serviceTypes);
						// The footer goes in before setAdapter, which ListView requires on older
						// platform releases. It is built here so that the adapter its button reads
						// already exists.
						listView.addFooterView(Footer());
						listView.setAdapter(adapter);
					}

					@Override
					public void onError(int error_code, String msg) {

					}

				});

	}

	private View Footer() {
		View view = getLayoutInflater().inflate(R.layout.custom_order_footer,
				null);
		Button sureBtn = (Button) view.findViewById(R.id.custom_sure_btn);

		sureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An empty code means nothing is chosen, so the custom_txt_toast message is shown
				// instead of moving on.
				if (!adapter.getTypeCode().isEmpty()) {
					// 进入下一步
					Intent it = new Intent(CustomActivity.this,
							CustomStepTwoActivity.class);
					it.putExtra(CustomStepTwoActivity.PARAMS_CUSTOM_TYPE,
							adapter.getTypeCode());
					// The first type whose code equals the selection supplies the link. If none
					// matches, the link extra is sent as an empty string.
					String url = "";
					for (ServiceType s : serviceTypes) {
						if (s.getType_code().equals(adapter.getTypeCode())) {
							url = s.getUrl();
							break;
						}
					}
					it.putExtra(CustomStepTwoActivity.PARAMS_CUSTOM_URL, url);
					startActivity(it);
				} else {
					CommonUtil.showToast(CustomActivity.this,
							R.string.custom_txt_toast, Toast.LENGTH_LONG);
				}

			}
		});
		return view;
	}

	@Override
	public void setListener() {

	}

	@Override
	public void setupActionBar() {

		setActionBarTitle(R.string.custom_txt_title);
	}

}
