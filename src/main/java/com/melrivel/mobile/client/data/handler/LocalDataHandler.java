/*
 * Middle link of the chain: forwards every request and cancel to nextHandler unchanged, caches
 * nothing and reports no user info.
 */
package com.melrivel.mobile.client.data.handler;

import com.melrivel.mobile.client.bean.AuntInfo;

import java.util.Map;

/**
 * 缓存处理
 */
public class LocalDataHandler extends AbstractDataHandler {
	public LocalDataHandler(AbstractDataHandler nextHandler) {
		this.nextHandler = nextHandler;
	}

	@Override
	public void handleRequest(String url, Map<String, Object> params, boolean isPost, DataCallBack callBack) {
		nextHandler.handleRequest(url, params, isPost, callBack);
	}

	@Override
	public void cancel() {
		nextHandler.cancel();
	}

	@Override
	public AuntInfo getUserInfo() {
		return null;
	}
}
