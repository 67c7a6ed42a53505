package com.melrivel.mobile.client.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具
 */
public class SharePreferenceUtils {

	/** 帐户信息（登录状态、手机号） */
	private static final String ACCOUNT_PREFS = "account_info";
	/** 应用设置（是否显示引导页等） */
	private static final String APP_PREFS = "app_config";

	/**
	 * 保存帐户信息，value 为 Boolean 或 String
	 */
	public static void keepAccountInfo(Context context, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE).edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, (String) value);
		}
		editor.commit();
	}

	/**
	 * 读取帐户信息：未保存时 preferences_login_state 为 false，其他（如 preferences_user_mobile）为 ""
	 */
	public static Object readAccountInfo(Context context, String key) {
		Object value = context.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE).getAll().get(key);
		if (value != null) {
			return value;
		}
		if ("preferences_login_state".equals(key)) {
			return false;
		}
		return "";
	}

	public static void keepContent(Context context, String key, boolean value) {
		context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	/**
	 * 未保存时为 true（如 preferences_guide：首次运行显示引导页）
	 */
	public static boolean readBoolean(Context context, String key) {
		return context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE).getBoolean(key, true);
	}
}
