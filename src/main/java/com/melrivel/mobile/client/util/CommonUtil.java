package com.melrivel.mobile.client.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.melrivel.mobile.client.data.handler.MemoryDataHandler;

import java.util.Map;

import org.apache.http.client.CookieStore;
import org.json.JSONObject;

/**
 * 通用工具类
 */
public class CommonUtil {

	/** 服务器地址（可由测试或启动命令改为其他地址） */
	public static String SERVER_ADDRESS = "http://localhost:8380/";
	/** 接口地址，HttpDataHandler 在其后拼接接口路径 */
	public static String SERVER_URL = SERVER_ADDRESS + "api/";
	/** 取消请求标识 */
	public static boolean CLOSEREQUEST = false;
	/** 全局共享的 Cookie */
	public static CookieStore sCookie;
	/** 当前界面的 context */
	public static Context context;

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static void showToast(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}

	/**
	 * 设备唯一标识：优先取手机的设备号，没有或无权限时取 ANDROID_ID
	 */
	public static String getDeviceId(Context context) {
		String deviceId = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
		} catch (SecurityException e) {
			// 无读取手机状态权限
		}
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return deviceId == null ? "" : deviceId;
	}

	/**
	 * 当前版本名称
	 */
	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 将参数转成 JSON 字符串
	 */
	public static String toJson(Map<String, Object> map) {
		return new JSONObject(map).toString();
	}

	/**
	 * 屏幕宽度（像素）
	 */
	public static int widthPixels(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 用字符串资源中的颜色值给文字着色，返回 HTML
	 */
	public static String setInfoColor(Context context, String text, int colorRes) {
		return "<font color=\"" + context.getString(colorRes) + "\">" + text + "</font>";
	}

	/**
	 * 清除应用的内存缓存（不结束进程）
	 */
	public static void clearAppMemory() {
		MemoryDataHandler.clearAllCache();
	}
}
