package com.melrivel.mobile.client.util;

import android.os.Build;

/**
 * 系统版本判断
 */
public class UIUtils {

	public static boolean hasHoneycombMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}
}
