/*
 * Shows the account menu after login: six entries built from a string array and icons, each tap
 * opening a screen or, for feedback, an edit screen started for a result. Submitted feedback
 * arrives as a broadcast with BaseActivity.MESSAGE_ACTION. A receiver registered in
 * onActivityCreated forwards it to the suggestion endpoint, and onDestroy unregisters that
 * receiver.
 */
package com.melrivel.mobile.client.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.adapter.AccountCenterAdapter;
import com.melrivel.mobile.client.bean.AccountCenter;
import com.melrivel.mobile.client.common.EditContentActivity;
import com.melrivel.mobile.client.data.handler.AbstractDataHandler;
import com.melrivel.mobile.client.ui.base.BaseActivity;
import com.melrivel.mobile.client.ui.base.BaseFragment;
import com.melrivel.mobile.client.util.CommonUtil;
import com.melrivel.mobile.client.util.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @description 登录后，帐户界面
 */
public class AccountLogined extends BaseFragment {

	private ListView listView;
	private BroadcastReceiver receiver;
	/**
	 * Stops a second receiver from being registered if onActivityCreated runs again on this
	 * instance.
	 */
	private boolean isInit;

	public AccountLogined() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.account_center, null);
		listView = (ListView) rootView.findViewById(R.id.account_center_list);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		setLinstener();
		setParentActionBar();
		setOrderOperateBroadcastReceiver();
	}

	private void initData() {
		// The icons are paired by index with R.array.account_list_strs, so that array needs at
		// least six entries in the same order as these drawables.
		int[] imgs = { R.drawable.wodedingdan_icon, R.drawable.changyongdizhi_icon,
				R.drawable.lipinka_icon, R.drawable.share_icon,
				R.drawable.yijianfankui_icon, R.drawable.more_icon };
		List<AccountCenter> list = new ArrayList<AccountCenter>();
		for (int i = 0; i < 6; i++) {
			AccountCenter ac = new AccountCenter();
			ac.setName(getResources()
					.getStringArray(R.array.account_list_strs)[i]);
			ac.setDrawable(getResources().getDrawable(imgs[i]));
			list.add(ac);
		}
		AccountCenterAdapter adapter = new AccountCenterAdapter(
				getActivity(), list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Position follows menu order: 0 is account details, 1 the address manager in
				// manage mode, 2 gifts, 3 only a toast, 4 the feedback editor and 5 settings.
				switch (position) {
				case 0:
					startActivity(new Intent(getActivity(),
							AccountDetailsActivity.class));
					break;
				case 1:
					Intent intent = new Intent(getActivity(), AddressActivity.class);
					intent.putExtra(AddressActivity.PARAMS_TYPE, AddressActivity.PARAMS_TYPE_MANAGE);
					startActivity(intent);
					break;
				case 2:
					startActivity(new Intent(getActivity(),
							GiftActivity.class));
					break;
				case 3:
					CommonUtil.showToast(getActivity(), "分享功能正在接入中", Toast.LENGTH_SHORT);
					break;
				case 4:
					Intent it = new Intent(getActivity(),
							EditContentActivity.class);
					it.putExtra(EditContentActivity.PARAM_TITLE,
							getString(R.string.accountmgr_txt_sugg));
					// Started for a result with EDIT_CONTENT, but this fragment does not override
					// onActivityResult; the feedback text is read by the broadcast receiver below.
					startActivityForResult(it, BaseActivity.EDIT_CONTENT);
					break;
				case 5:
					startActivity(new Intent(getActivity(),
							SettingActivity.class));
					break;
				default:
					break;
				}

			}
		});
	}

	private void setLinstener() {
	}

	@Override
	protected void setParentActionBar() {
		BaseActivity ba = (BaseActivity) getActivity();
		ba.setActionBarTitle(R.string.account_txt_title);
		ba.hideLeftButton();
	}

	private void setOrderOperateBroadcastReceiver() {
		if (!isInit) {
			isInit = true;
			IntentFilter intentFilter = new IntentFilter();
			// Priority only matters for ordered broadcasts, where it puts this receiver ahead of
			// lower-priority ones.
			intentFilter.setPriority(1000);
			intentFilter.addAction(BaseActivity.MESSAGE_ACTION);
			// 创建并且注册广播接收者
			receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context arg0, Intent data) {
					// Every MESSAGE_ACTION broadcast is sent as feedback, using its PARAM_CONTENT
					// extra and the stored mobile; success shows the server's message and failure
					// is silent.
					String content = data
							.getStringExtra(EditContentActivity.PARAM_CONTENT);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("user_mobile", SharePreferenceUtils.readAccountInfo(
							getActivity(), "preferences_user_mobile"));
					map.put("content", content);
					requestNetworkData(getActivity(),
							AbstractDataHandler.URL_SUGGEST_SUB, map, true,
							new BaseActivity.OnResultListener() {

								@Override
								public void onSucceed(JSONObject json, String msg) throws Exception {
									CommonUtil.showToast(getActivity(), msg, Toast.LENGTH_LONG);
								}

								@Override
								public void onError(int error, String msg) {
								}
							});
				}
			};
			// 将BroadcastReceiver注册到registerReceiver方法中。
			getActivity().registerReceiver(receiver, intentFilter);
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in setOrderOperateBroadcastReceiver, so the activity does
		// not keep the receiver after the fragment is gone.
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

}
