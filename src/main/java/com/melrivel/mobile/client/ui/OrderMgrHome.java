/*
 * On every resume it reads the stored login state and swaps in the logged-in or not-logged-in
 * order view, so a login or logout made elsewhere shows on return.
 */
package com.melrivel.mobile.client.ui;

import com.melrivel.mobile.client.ui.base.BaseContainerFragment;
import com.melrivel.mobile.client.util.SharePreferenceUtils;

public class OrderMgrHome extends BaseContainerFragment {

	@Override
	public void onResume() {
		super.onResume();
		Boolean isLogined = (Boolean) SharePreferenceUtils
				.readAccountInfo(getActivity(),
						"preferences_login_state");
		if (isLogined) {
			this.replaceFragment(new OrderMgrLogined(), false);
		} else {
			this.replaceFragment(new OrderMgrNotLogin(), false);
		}
	}

}
