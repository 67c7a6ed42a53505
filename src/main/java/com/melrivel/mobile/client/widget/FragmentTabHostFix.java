package com.melrivel.mobile.client.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * FragmentTabHost, 可以取得当前选中Tab的Fragment
 */
public class FragmentTabHostFix extends FragmentTabHost {

	private FragmentManager mFragmentManager;

	public FragmentTabHostFix(Context context) {
		super(context);
	}

	public FragmentTabHostFix(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setup(Context context, FragmentManager manager, int containerId) {
		super.setup(context, manager, containerId);
		mFragmentManager = manager;
	}

	/**
	 * @return 当前Tab的Fragment(切换Tab的事务先执行), 未setup或未创建时为null
	 */
	public Fragment getCurrentSelectedFragment() {
		if (mFragmentManager == null) {
			return null;
		}
		mFragmentManager.executePendingTransactions();
		return mFragmentManager.findFragmentByTag(getCurrentTabTag());
	}
}
