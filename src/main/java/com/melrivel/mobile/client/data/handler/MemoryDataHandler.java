/*
 * First link of the chain: answers a few endpoints from a static map of earlier successful results
 * and forwards every other request unchanged. The map lives for the process and is shared by every
 * instance. The static clear methods drop entries so that the next request fetches fresh data.
 */
package com.melrivel.mobile.client.data.handler;

import com.melrivel.mobile.client.bean.AuntInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 内存缓存
 */
public class MemoryDataHandler extends AbstractDataHandler {
	public static JSONObject userInfo = null;
	public static String succeedInfo = "操作成功!";
	public static JSONObject OrderList = null;

	/**
	 * Keyed by url alone, so requests to one cached endpoint with different params share a single
	 * entry.
	 */
	private static Map<String, JSONObject> memcache = new HashMap<String, JSONObject>();

	public MemoryDataHandler(AbstractDataHandler nextHandler) {
		this.nextHandler = nextHandler;
	}

	@Override
	public void cancel() {
		nextHandler.cancel();
	}

	@Override
	public void handleRequest(final String url, Map<String, Object> params, boolean isPost, DataCallBack callBack) {
		// A stored null, which comes from a success with no data, counts as a miss, so that
		// endpoint is fetched again.
		if (memcache.get(url) != null) {
			// Answers synchronously, with the message of the latest cached success, which may
			// belong to another endpoint.
			callBack.onSucceed(memcache.get(url), succeedInfo);
		} else {
			// 只缓存这几个接口的结果
			if (URL_GET_HOME_DATA.equals(url) || URL_GET_USER_ORDER.equals(url) || (URL_GET_FIND_DATA + 1).equals(url) || URL_USER_SCORE_LOG.equals(url)
					|| URL_USER_BALANCE_LOG.equals(url)) {
				// URL_GET_FIND_DATA ends in a slash, so of its pages only get_find_data/1 matches
				// the test above.
				this.callBack = callBack;
				nextHandler.handleRequest(url, params, isPost, new DataCallBack() {
					@Override
					public void onSucceed(JSONObject result, String msg) {
						// Only successes are stored; errors pass straight through, and the next
						// call tries again.
						memcache.put(url, result);
						succeedInfo = msg;
						MemoryDataHandler.this.callBack.onSucceed(result, msg);
					}

					@Override
					public void onError(int erroCode, String errMsg) {
						MemoryDataHandler.this.callBack.onError(erroCode, errMsg);
					}
				});
			} else {
				nextHandler.handleRequest(url, params, isPost, callBack);
			}
		}
	}

	@Override
	public AuntInfo getUserInfo() {
		return null;
	}

	/**
	 * 清除订单列表缓存
	 */
	public static void clearOrderCache() {
		memcache.remove(URL_GET_USER_ORDER);
	}

	/**
	 * 清除金额Log列表缓存
	 */
	public static void clearBalanceCache() {
		memcache.remove(URL_USER_BALANCE_LOG);
	}

	/**
	 * 清除积分Log列表缓存
	 */
	public static void clearScoreCache() {
		memcache.remove(URL_USER_SCORE_LOG);
	}

	/**
	 * 清除所有缓存
	 */
	public static void clearAllCache() {
		memcache.clear();
	}
}
