/*
 * On every resume, swaps in the logged-in or not-logged-in account fragment according to the
 * stored login flag, so a login or logout made elsewhere takes effect on return.
 */
package com.melrivel.mobile.client.ui;

import com.melrivel.mobile.client.ui.base.BaseContainerFragment;
import com.melrivel.mobile.client.util.SharePreferenceUtils;

/**
 * @description 帐户界面
**/
public class AccountHome extends BaseContainerFragment {

	@Override
	public void onResume() {
		super.onResume();
		if ((Boolean) SharePreferenceUtils.readAccountInfo(getActivity(),
				"preferences_login_state")) {
			replaceFragment(new AccountLogined(), false);
		} else {
			replaceFragment(new AccountNotLogin(), false);
		}
	}
}
