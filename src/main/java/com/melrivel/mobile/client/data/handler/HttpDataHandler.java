/*
 * Last link of the handler chain: sends the request over the network through HttpUtilAsync and
 * turns the server's JSON reply into DataCallBack calls. GET params go into the query string, and
 * POST params are handed to HttpUtilAsync as form fields. A returnCode of 100 counts as success,
 * and any other code goes to onError.
 */
package com.melrivel.mobile.client.data.handler;

import android.util.Log;

import com.melrivel.mobile.client.bean.AuntInfo;
import com.melrivel.mobile.client.net.HttpCallBack;
import com.melrivel.mobile.client.net.HttpUtilAsync;
import com.melrivel.mobile.client.net.JsonDataApi;
import com.melrivel.mobile.client.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络数据加载
 */
public class HttpDataHandler extends AbstractDataHandler {
	public enum HttpMethod {
		GET, POST
	}

	private HttpUtilAsync httpUtilAsync;

	@Override
	public void cancel() {
		Log.i("==HttpDataHandler==", "启动取消加载按钮");
		// Only HttpUtilAsync.postUrl checks this flag, after the response arrives, and it then
		// answers with the network-error JSON; getData clears the flag again at the start of every
		// request.
		CommonUtil.CLOSEREQUEST = true;
	}

	@Override
	public void handleRequest(String url, Map<String, Object> params, boolean isPost, DataCallBack callBack) {
		if (!isPost) { // Get方法要添加参数
			if (params != null && !params.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, Object> entry = it.next();
					try {
						// Keys are written as given. Values are URL-encoded in UTF-8, and a null
						// value becomes empty, so {a=1, b="x y"} gives a=1&b=x+y in map iteration
						// order.
						sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if (it.hasNext()) {
						sb.append('&');
					}
				}
				url = url + "?" + sb;
			}
			getData(callBack, url, HttpMethod.GET, null);
		} else {
			getData(callBack, url, HttpMethod.POST, params);
		}

	}

	private void getData(final DataCallBack dcb, String url, HttpMethod method, Map<String, Object> condition) {
		CommonUtil.CLOSEREQUEST = false;
		httpUtilAsync = new HttpUtilAsync();
		httpUtilAsync.htype = method.toString();
		if (condition != null) {
			httpUtilAsync.parms = condition;
		}
		httpUtilAsync.url = CommonUtil.SERVER_URL + url;
		// The anonymous callback reads the callBack field when the response arrives, not dcb, so a
		// newer request on this instance redirects the answers of older ones.
		this.callBack = dcb;
		httpUtilAsync.callBack = new HttpCallBack() {
			@Override
			public void execute(String response) throws Exception {
				JSONObject json = JsonDataApi.getObject(response);
				// A network failure reaches here as the error JSON with returnCode 44444 and so
				// ends in onError(44444, ...). A data value that is not an object throws, and
				// HttpUtilAsync then passes the exception message to error below.
				if (json.getInt("returnCode") == 100) {
					if (json.has("data"))
						callBack.onSucceed(json.getJSONObject("data"), json.getString("msg"));
					else
						callBack.onSucceed(null, json.getString("msg"));
				} else {
					callBack.onError(json.getInt("returnCode"), json.getString("msg"));
				}
			}

			@Override
			public void error(String msg) throws Exception {
				// 99999 marks a failure while handling the response, such as unparsable text,
				// rather than a code sent by the server.
				callBack.onError(99999, msg);
			}
		};
		httpUtilAsync.execute();
	}

	@Override
	public AuntInfo getUserInfo() {
		return null;
	}

}
