/*
 * Stand-in for the JPush push-service client (cn.jpush.android.api), which no
 * registry serves. It keeps the alias and tags the app gives it and answers the
 * callback with success on the main thread; it talks to no push server.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

	private static String alias;
	private static Set<String> tags;

	/**
	 * Keeps the alias and the tags (null sets no tags) and answers the
	 * callback with code 0 on the main thread.
	 */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		synchronized (JPushInterface.class) {
			JPushInterface.alias = alias;
			JPushInterface.tags = tags;
		}
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Always answers code 0 without checking the alias or tags, while the JPush
					// client reports a nonzero code when the request fails or the alias or tags
					// are invalid.
					callback.gotResult(0, alias, tags);
				}
			});
		}
	}

	/**
	 * The push client's activity statistics; the stand-in keeps none.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
