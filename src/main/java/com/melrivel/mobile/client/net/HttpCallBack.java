/*
 * Receives the raw response text from HttpUtilAsync, or an exception message on failure.
 */
package com.melrivel.mobile.client.net;

/**
 * 网络请求后回调方法
 */
public interface HttpCallBack {
	void execute(final String result) throws Exception;

	void error(final String result) throws Exception;
}
