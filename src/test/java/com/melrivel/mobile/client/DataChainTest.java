/*
 * Tests the request chain from DataHelper: per-URL memory caching and its clear methods,
 * cancelling, HttpDataHandler's query building and its routing by returnCode, and the
 * network-error answer. Every answer is written by callBack as one line, "ok data msg" or "error
 * code msg", into a one-element array that await() polls. record() starts a loopback HttpServer
 * and points CommonUtil.SERVER_URL at it, and stopRecorder shuts it after each test. The
 * recorder's fields are volatile because the server thread writes query and reads reply, status
 * and delay while the test thread does the reverse.
 */
package com.melrivel.mobile.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.melrivel.mobile.client.bean.AuntInfo;
import com.melrivel.mobile.client.data.handler.AbstractDataHandler;
import com.melrivel.mobile.client.data.handler.DataCallBack;
import com.melrivel.mobile.client.data.handler.DataHelper;
import com.melrivel.mobile.client.data.handler.HttpDataHandler;
import com.melrivel.mobile.client.data.handler.MemoryDataHandler;
import com.melrivel.mobile.client.ui.SettingActivity;
import com.melrivel.mobile.client.util.CommonUtil;
import com.melrivel.mobile.client.widget.MyProgressDialog;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The data chain (memory cache, cancel), HttpDataHandler's query and routing, HttpUtilAsync's error answer. */
public class DataChainTest extends ServerTestBase {
	/**
	 * The exact line callBack builds for every network failure in these tests.
	 */
	private static final String NET_ERROR = "error 44444 网络连接超时";
	/**
	 * The find URL with page suffixes 1 and 2; only page 1 comes back from the cache once the
	 * server stops.
	 */
	private static final String FIND1 = AbstractDataHandler.URL_GET_FIND_DATA + 1, FIND2 = AbstractDataHandler.URL_GET_FIND_DATA + 2;

	/** A tiny server of the test's own: records the last request and answers with {@link #reply}. */
	private HttpServer rec;
	/**
	 * query is the raw query of the last request, null when it had none; reply is read when each
	 * request arrives, so tests may change it between calls.
	 */
	private volatile String query, reply;
	private volatile int status = 200;
	/**
	 * Milliseconds the recorder waits before answering.
	 */
	private volatile long delay;

	@After
	public void stopRecorder() {
		if (rec != null) {
			rec.stop(0);
		}
	}

	@Test
	public void memoryCacheAnswersCachedUrlsOfflineAndEachClearDropsItsOwn() {
		// Fills the cache while the server is up; each answer is kept to compare with the cached
		// one.
		String home = ask(AbstractDataHandler.URL_GET_HOME_DATA, false), orders = ask(AbstractDataHandler.URL_GET_USER_ORDER, true);
		String find1 = ask(FIND1, false), score = ask(AbstractDataHandler.URL_USER_SCORE_LOG, true);
		String balance = ask(AbstractDataHandler.URL_USER_BALANCE_LOG, true);
		assertEquals(true, ask(FIND2, false).startsWith("ok ") && ask(AbstractDataHandler.URL_GET_USER_CENTER_INFO, true).startsWith("ok "));
		// With the server stopped, only cached URLs can still answer.
		server.stop();
		// cached: the stored data and the last success message, without the network
		assertEquals(home, ask(AbstractDataHandler.URL_GET_HOME_DATA, false));
		assertEquals(orders, ask(AbstractDataHandler.URL_GET_USER_ORDER, true));
		assertEquals(find1, ask(FIND1, false));
		assertEquals(score, ask(AbstractDataHandler.URL_USER_SCORE_LOG, true));
		assertEquals(balance, ask(AbstractDataHandler.URL_USER_BALANCE_LOG, true));
		assertEquals(true, home.contains("已有8位阿姨入驻") && home.endsWith(" 成功"));
		// not cached: find page 2 and the others go to the (now closed) network
		assertEquals(NET_ERROR, ask(FIND2, false));
		assertEquals(NET_ERROR, ask(AbstractDataHandler.URL_GET_USER_CENTER_INFO, true));

		// Each clear drops only its own URL: after the order cache is cleared, the balance log
		// still comes from memory.
		MemoryDataHandler.clearOrderCache();
		assertEquals(NET_ERROR, ask(AbstractDataHandler.URL_GET_USER_ORDER, true));
		assertEquals(balance, ask(AbstractDataHandler.URL_USER_BALANCE_LOG, true));
		MemoryDataHandler.clearBalanceCache();
		assertEquals(NET_ERROR, ask(AbstractDataHandler.URL_USER_BALANCE_LOG, true));
		assertEquals(score, ask(AbstractDataHandler.URL_USER_SCORE_LOG, true));
		MemoryDataHandler.clearScoreCache();
		assertEquals(NET_ERROR, ask(AbstractDataHandler.URL_USER_SCORE_LOG, true));
		assertEquals(home, ask(AbstractDataHandler.URL_GET_HOME_DATA, false));
		assertEquals(find1, ask(FIND1, false));
		// clearAllCache also drops home and find page 1, which the narrower clears left alone.
		MemoryDataHandler.clearAllCache();
		assertEquals(NET_ERROR, ask(AbstractDataHandler.URL_GET_HOME_DATA, false));
		assertEquals(NET_ERROR, ask(FIND1, false));
	}

	@Test
	public void cancelOnTheChainTurnsThePostAnswerIntoTheNetworkError() {
		record("{\"returnCode\":100,\"msg\":\"好\",\"data\":{}}");
		// The 500 ms delay keeps the POST in flight when cancel() runs.
		delay = 500;
		AbstractDataHandler chain = DataHelper.getDataHandler();
		String[] out = new String[1];
		chain.handleRequest("any", new HashMap<String, Object>(), true, callBack(out));
		chain.cancel();
		// cancel() sets the global CommonUtil.CLOSEREQUEST flag.
		assertEquals(true, CommonUtil.CLOSEREQUEST);
		// The cancelled post answers with the network error instead of the server's success.
		assertEquals(NET_ERROR, await(out));
	}

	/** Cancelling the loading dialog shown for several requests cancels each, and none stays pending. */
	@Test
	public void dialogCancelStopsEveryRequestItWasShownFor() {
		Activity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		List<String> cancelled = new ArrayList<String>();
		List<AbstractDataHandler> both = new ArrayList<AbstractDataHandler>();
		both.add(handler("a", cancelled));
		both.add(handler("b", cancelled));
		MyProgressDialog dialog = new MyProgressDialog(a);
		// The dialog keeps both handlers; cancelling it calls cancel() on each, in order, once the
		// looper runs.
		dialog.initParams(both, dialog);
		dialog.cancel();
		ShadowLooper.idleMainLooper();
		assertEquals("[a, b]", cancelled.toString());
		AbstractDataHandler next = handler("c", cancelled);
		dialog.initParam(next, dialog);
		// A later request reported done leaves the dialog hidden, so no cancelled request still
		// counts as pending.
		dialog.notifyProgressBar(next);
		assertFalse(dialog.isShowing());
	}

	private static AbstractDataHandler handler(final String name, final List<String> cancelled) {
		// handleRequest does nothing and getUserInfo gives null; only cancel() leaves a trace, its
		// name in the shared list.
		return new AbstractDataHandler() {
			@Override
			public void handleRequest(String url, Map<String, Object> params, boolean post, DataCallBack cb) {
			}

			@Override
			public AuntInfo getUserInfo() {
				return null;
			}

			@Override
			public void cancel() {
				cancelled.add(name);
			}
		};
	}

	@Test
	public void httpDataHandlerBuildsTheQueryAndRoutesByReturnCode() {
		record("{\"returnCode\":100,\"msg\":\"好\",\"data\":{\"v\":1}}");
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		// Spaces become "+" and "&" becomes "%26"; the Chinese characters go out as
		// percent-encoded UTF-8 bytes.
		params.put("name", "张 三&x");
		params.put("none", null);
		params.put("n", 5);
		assertEquals("ok {\"v\":1} 好", direct("q", params, false));
		// LinkedHashMap keeps the pairs in insertion order; the null value is sent as "none=" and
		// the number as "5".
		assertEquals("name=%E5%BC%A0+%E4%B8%89%26x&none=&n=5", query);
		assertEquals("ok {\"v\":1} 好", direct("q", new HashMap<String, Object>(), false));
		// An empty map sends no query at all, so the raw query is null.
		assertNull(query);
		reply = "{\"returnCode\":100,\"msg\":\"无数据\"}";
		// A reply without data passes null to onSucceed with the message.
		assertEquals("ok null 无数据", direct("q", null, false));
		reply = "{\"returnCode\":203,\"msg\":\"订单不存在\",\"data\":{}}";
		// Code 100 goes to onSucceed; 203 goes to onError with the server's code and message.
		assertEquals("error 203 订单不存在", direct("q", new HashMap<String, Object>(), true));
	}

	@Test
	public void httpUtilAsyncAnswersTheNetworkErrorOnFailures() {
		record("{\"returnCode\":100,\"msg\":\"好\",\"data\":{}}");
		Map<String, Object> notString = new HashMap<String, Object>();
		notString.put("page_index", 1);
		// An Integer parameter on a POST ends in the network error, while the same value as a
		// String succeeds.
		assertEquals(NET_ERROR, direct("q", notString, true));
		Map<String, Object> strings = new HashMap<String, Object>();
		strings.put("page_index", "1");
		assertEquals("ok {} 好", direct("q", strings, true));
		// A 500 status gives the network error for both POST and GET.
		status = 500;
		assertEquals(NET_ERROR, direct("q", strings, true));
		assertEquals(NET_ERROR, direct("q", null, false));
		// With the recorder stopped, the failed connection gives the same error.
		rec.stop(0);
		status = 200;
		assertEquals(NET_ERROR, direct("q", null, false));
	}

	/** Asks through the app's chain with the known user's params; "ok data msg" or "error code msg". */
	private static String ask(String url, boolean post) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_mobile", MOBILE);
		params.put("page_index", "1");
		String[] out = new String[1];
		// The params are sent only on a POST; a GET passes null.
		DataHelper.getDataHandler().handleRequest(url, post ? params : null, post, callBack(out));
		return await(out);
	}

	private static String direct(String url, Map<String, Object> params, boolean post) {
		String[] out = new String[1];
		// A fresh HttpDataHandler outside the chain, so no cache answers for it.
		new HttpDataHandler().handleRequest(url, params, post, callBack(out));
		return await(out);
	}

	private static DataCallBack callBack(final String[] out) {
		return new DataCallBack() {
			@Override
			public void onSucceed(JSONObject result, String msg) {
				out[0] = "ok " + result + " " + msg;
			}

			@Override
			public void onError(int erroCode, String errMsg) {
				out[0] = "error " + erroCode + " " + errMsg;
			}
		};
	}

	private static String await(final String[] out) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return out[0] != null;
			}
		});
		return out[0];
	}

	/** Starts the recording server and points the app's server setting at it. */
	private void record(String answer) {
		reply = answer;
		try {
			// Port 0 lets the system pick a free port, on the loopback address only.
			rec = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		// The "/" context catches every path, whatever URL the app appends.
		rec.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				query = ex.getRequestURI().getRawQuery();
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				byte[] body = reply.getBytes("UTF-8");
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				// Sends the body's byte length up front, so the response is sent with a fixed
				// length.
				ex.sendResponseHeaders(status, body.length);
				OutputStream os = ex.getResponseBody();
				os.write(body);
				os.close();
			}
		});
		rec.start();
		// SERVER_URL is global, so every later request the app makes in this test goes to the
		// recorder.
		CommonUtil.SERVER_URL = "http://localhost:" + rec.getAddress().getPort() + "/api/";
	}
}
