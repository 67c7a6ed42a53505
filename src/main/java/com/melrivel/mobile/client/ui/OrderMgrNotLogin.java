/*
 * Order tab for logged-out users: it inflates the prompt layout, sends its button to
 * LoginActivity, and sets the shared action bar once the activity exists.
 */
package com.melrivel.mobile.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.ui.base.BaseActivity;
import com.melrivel.mobile.client.ui.base.BaseFragment;

/**
 * @description 订单管理，未登录界面：提示与登录按钮
 */
public class OrderMgrNotLogin extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.ordermgr_notlogin, null);
		rootView.findViewById(R.id.ordermgr_notlogin_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(), LoginActivity.class));
					}
				});
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after the host activity's onCreate, so the BaseActivity cast and its action bar
		// calls act on an activity that has been created.
		setParentActionBar();
	}

	@Override
	protected void setParentActionBar() {
		BaseActivity ba = (BaseActivity) getActivity();
		ba.setActionBarTitle(R.string.tabbar_ordermgr);
		ba.hideLeftButton();
		// Both side buttons are hidden, including the right button that the logged-in list uses
		// for search.
		ba.hideRightButton();
	}
}
