package com.melrivel.mobile.client.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrivel.mobile.client.R;

/**
 * 只有一个容器的Fragment, 通过replaceFragment切换其中的子Fragment
 */
public class BaseContainerFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.container_fragment, container, false);
	}

	/**
	 * 替换子Fragment. 在onResume中调用时, 事务在本Fragment恢复后立即执行.
	 * A child of the same class stays in place, so that its requests under way still reach it.
	 */
	public void replaceFragment(Fragment fragment, boolean addToBackStack) {
		Fragment current = getChildFragmentManager().findFragmentById(R.id.container_framelayout);
		if (current != null && current.getClass() == fragment.getClass()) {
			return;
		}
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		transaction.replace(R.id.container_framelayout, fragment);
		transaction.commit();
	}
}
