/*
 * Receives a handler's result: either the data object and a message, or an error code and a
 * message.
 */
package com.melrivel.mobile.client.data.handler;

import org.json.JSONObject;

/**
 * 回调类
 */
public interface DataCallBack {
	public void onSucceed(JSONObject result, String msg);

	public void onError(int erroCode, String errMsg);
}
