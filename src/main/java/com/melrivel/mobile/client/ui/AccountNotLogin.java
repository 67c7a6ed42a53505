/*
 * Shows the account menu for a visitor who is not logged in: a login button and a six-entry list
 * whose account-only entries redirect to LoginActivity. Feedback and settings stay open to the
 * visitor, while the share entry does nothing here. Feedback opens the edit screen for a result,
 * and this fragment takes the returned EDIT_CONTENT result without acting on it.
 */
package com.melrivel.mobile.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.adapter.AccountCenterAdapter;
import com.melrivel.mobile.client.bean.AccountCenter;
import com.melrivel.mobile.client.common.EditContentActivity;
import com.melrivel.mobile.client.ui.base.BaseActivity;
import com.melrivel.mobile.client.ui.base.BaseFragment;
import com.melrivel.mobile.client.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 点击帐户，未登录界面
 */
public class AccountNotLogin extends BaseFragment {

	private ListView listView;

	public AccountNotLogin() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.account_center_notlogin, null);
		listView = (ListView) rootView.findViewById(R.id.account_center_notlogin_list);
		Button login = (Button) rootView.findViewById(R.id.account_center_btn);
		login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
		});
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		setLinstener();
		setParentActionBar();
	}

	private void initData() {
		// Uses the same icon order as AccountLogined, paired by index with
		// R.array.account_list_notlogin, which therefore needs six entries.
		int[] imgs = { R.drawable.wodedingdan_icon, R.drawable.changyongdizhi_icon,
				R.drawable.lipinka_icon, R.drawable.share_icon,
				R.drawable.yijianfankui_icon, R.drawable.more_icon };
		List<AccountCenter> list = new ArrayList<AccountCenter>();
		for (int i = 0; i < 6; i++) {
			AccountCenter ac = new AccountCenter(); 
			ac.setName(getResources()
					.getStringArray(R.array.account_list_notlogin)[i]);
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
				// Positions 0–2 need an account, so they show a prompt and open login; position 3
				// falls through to default and does nothing.
				switch (position) {
				case 0:
				case 1:
				case 2:
					CommonUtil.showToast(getActivity(), "账户未登录，请先去登录", Toast.LENGTH_SHORT);
					startActivity(new Intent(getActivity(), LoginActivity.class));
					break;
				case 4:
					Intent it = new Intent(getActivity(),
							EditContentActivity.class);
					// The editor's title is item 4 of the logged-in menu array, not of
					// account_list_notlogin.
					it.putExtra(EditContentActivity.PARAM_TITLE, getResources()
							.getStringArray(R.array.account_list_strs)[4]);
					startActivityForResult(it, BaseActivity.EDIT_CONTENT);
					break;
				case 5:
					startActivity(new Intent(getActivity(), SettingActivity.class));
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// EDIT_CONTENT results are taken here with no action; any other request code is passed to
		// the superclass.
		switch (requestCode) {
		case BaseActivity.EDIT_CONTENT:

			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
}
