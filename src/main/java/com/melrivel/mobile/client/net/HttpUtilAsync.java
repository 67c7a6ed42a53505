/*
 * Performs one HTTP GET or POST on a background thread and hands the response text to an
 * HttpCallBack on the UI thread. Callers set url, parms, htype and callBack on a new instance,
 * then call execute. On a failure the fixed error JSON stands in for the body; failures are a
 * non-200 status, an exception, an empty body or, for POST only, the cancel flag. Requests carry a
 * header holding an MD5 of the current date and a fixed string. POST requests share one client and
 * one cookie store with other instances through CommonUtil.
 */
package com.melrivel.mobile.client.net;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import com.melrivel.mobile.client.util.CommonUtil;
import com.melrivel.mobile.client.util.InputValidationUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 异步加载网络数据
 */
public class HttpUtilAsync extends AsyncTask<String, Integer, String> {

	public enum HttpMethod {
		GET, POST
	}

	/**
	 * 网络连接超时错误编码
	 */
	public static final int NETWORK_ERROR_CODE = 44444;
	/** 网络失败时返回的数据  */
	private String NETWORK_ERROR_RESULT = "{\"data\":{},\"returnCode\":" + NETWORK_ERROR_CODE + ",\"msg\":\"网络连接超时\"}";

	public String url = ""; // 请求路径
	/**
	 * Read only for POST, and each value must be a String because postUrl casts it.
	 */
	public Map<String, Object> parms = null; // 请求参数
	public String htype = HttpMethod.GET.toString(); // Get/Post
	public HttpCallBack callBack = null; // 回调函数

	@Override
	protected String doInBackground(String... arg0) {
		// Runs off the UI thread; the body text or the error JSON becomes the argument of
		// onPostExecute.
		String result;
		if (htype == HttpMethod.GET.toString()) {
			result = getUrl(url);
		} else {
			result = postUrl(url, parms);
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// Runs on the UI thread. A null or blank body, such as one from a failed read in
			// retrieveInputStream, is replaced by the error JSON before the callback parses it.
			if (InputValidationUtil.isNullOrBlank(result)) {
				result = NETWORK_ERROR_RESULT;
			}
			// Exceptions from the callback, such as JSON parse errors, are printed and handed to
			// its error callback.
			callBack.execute(result);
			super.onPostExecute(result);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// error receives the exception message, which may be null; an exception thrown by
				// error itself is only printed.
				callBack.error(e.getMessage());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	protected String getUrl(String httpUrl) {
		HttpGet httpRequest = new HttpGet(url);
		HttpClient client = new DefaultHttpClient();
		try {
			// Sends the same date-based header as POST. The GET client is created new on each call
			// and uses no shared cookies.
			httpRequest.setHeader("C-Requested-From", Md5());
			HttpResponse httpResponse = client.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// The body is decoded as UTF-8 whatever charset the response declares.
				return retrieveInputStream(httpResponse.getEntity());
			} else {
				return NETWORK_ERROR_RESULT;// 网络连接失败
			}
		} catch (Exception e) {
			return NETWORK_ERROR_RESULT; // 网络连接失败
		}
	}

	protected String postUrl(String url, Map<String, Object> codeMap) {
		return postUrl(url, codeMap, "UTF-8");
	}

	protected String postUrl(String httpUrl, Map<String, Object> codeMap, String charsetName) {
		String strResult = "";
		try {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			for (Iterator<Map.Entry<String, Object>> iterator = codeMap.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<String, Object> entry = iterator.next();
				// A value that is not a String throws ClassCastException, which is caught below,
				// so the request is never sent and the error JSON is returned.
				param.add(new BasicNameValuePair(entry.getKey(), (String) entry.getValue()));
			}
			HttpPost httpRequest = new HttpPost(url);
			httpRequest.setHeader("C-Requested-From", Md5());
			HttpEntity entity = new UrlEncodedFormEntity(param, charsetName);
			httpRequest.setEntity(entity);
			// The client comes from CustomHttpClient and gets the process-wide cookie store, so
			// cookies received by one POST are sent with later ones.
			HttpClient client = CustomHttpClient.getHttpClient();
			setCookies(client);
			HttpResponse response = client.execute(httpRequest);
			// Checked only after the server has answered: the response is dropped, and the flag
			// stays set until the next getData.
			if (CommonUtil.CLOSEREQUEST) {
				return NETWORK_ERROR_RESULT;
			}

			if (response.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(response.getEntity());
			} else { // 网络连接失败
				// A non-200 status closes the shared client and shuts down its connections before
				// the error JSON is returned.
				CustomHttpClient.closeHttpClient();
				client.getConnectionManager().shutdown();
				return NETWORK_ERROR_RESULT;// 网络连接失败
			}
		} catch (Exception e) {
			e.printStackTrace();
			strResult = NETWORK_ERROR_RESULT;
		}
		return strResult;
	}

	private void setCookies(HttpClient client) {
		// The first call adopts this client's own store as CommonUtil.sCookie; every later client
		// is given that same store.
		if (CommonUtil.sCookie == null) {
			CookieStore cookieStore = ((AbstractHttpClient) client).getCookieStore();
			CommonUtil.sCookie = cookieStore;
		}
		((AbstractHttpClient) client).setCookieStore(CommonUtil.sCookie);
		List<Cookie> cookies = CommonUtil.sCookie.getCookies();
		for (Cookie cookie : cookies) {
			Log.i("cookie info", cookie.getName() + ":" + cookie.getDomain());
		}
	}

	/**
	 * 当天日期加固定串的MD5，作为请求来源标识
	 */
	@SuppressLint("SimpleDateFormat")
	private String Md5() {
		// The date is formatted in the device's default time zone, so the header value changes at
		// local midnight.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		String returnStr = dateFormat.format(new Date()) + "YOUR_REQUEST_SALT";
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.update(returnStr.getBytes());
			byte[] b = md5.digest();

			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				// Bytes are signed, so adding 256 maps -1 to 255 (ff), and values below 16 get a
				// leading zero (10 becomes 0a); 16 bytes give 32 hex characters.
				int i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			returnStr = buf.toString();
			return returnStr;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only if MD5 is unavailable; the header then carries the date string unhashed.
		return returnStr;
	}
	
	/**
	 * 将InputSream 转成字符串
	 * 
	 * @param httpEntity
	 * @return
	 */
	protected static String retrieveInputStream(HttpEntity httpEntity) {
		// A negative content length, meaning unknown, falls back to a buffer of 10000 chars.
		int length = (int) httpEntity.getContentLength();
		if (length < 0) {
			length = 10000;
		}
		StringBuffer stringBuffer = new StringBuffer(length);
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(httpEntity.getContent(), "UTF-8");
			char buffer[] = new char[length];
			int count;
			// Reads at most length-1 chars per pass and appends them until read returns -1. A read
			// error ends the loop but keeps what was read so far.
			while ((count = inputStreamReader.read(buffer, 0, length - 1)) > 0) {
				stringBuffer.append(buffer, 0, count);
			}
		} catch (IllegalStateException e) {
		} catch (IOException e) {
		}
		return stringBuffer.toString();
	}
}
