/*
 * Keeps one DefaultHttpClient for the whole process, built on the first getHttpClient call and
 * dropped by closeHttpClient. Both methods are synchronized on the class, so creation and shutdown
 * never interleave.
 */
package com.melrivel.mobile.client.net;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 全局共享的线程安全 HttpClient
 */
public class CustomHttpClient {

	/** 连接超时 30s */
	private static final int CONNECTION_TIMEOUT = 30000;
	/** 读取超时 30s */
	private static final int SO_TIMEOUT = 30000;

	private static DefaultHttpClient httpClient;

	private CustomHttpClient() {
	}

	/**
	 * Builds the client once, with the UTF-8 content charset, 30 s connect and read timeouts,
	 * plain http on port 80 and https on port 443. All of it runs under a thread-safe connection
	 * manager, so several threads can share the client.
	 */
	public static synchronized DefaultHttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
		}
		return httpClient;
	}

	/**
	 * 关闭连接，下次调用 getHttpClient 时重新创建
	 */
	public static synchronized void closeHttpClient() {
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
			// After this, the next getHttpClient call builds a fresh client. A reference kept from
			// before points at a shut-down connection manager and cannot send requests.
			httpClient = null;
		}
	}
}
