/*
 * Gives each server-backed test a fresh StubServer and helpers that step the app's background work
 * under Robolectric. The app's requests run as AsyncTasks on the serial executor and deliver their
 * answers on the main looper. drainTasks and holdTasks therefore queue marker tasks behind those
 * requests, and waitFor idles the main looper until a condition holds. cutNetwork, pull and
 * failPullAndPage work through the static CommonUtil addresses that startServer sets, so every
 * test must begin by resetting them.
 */
package com.melrivel.mobile.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melrivel.mobile.client.data.handler.MemoryDataHandler;
import com.melrivel.mobile.client.util.CommonUtil;
import com.melrivel.mobile.client.util.SharePreferenceUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Each test gets a fresh stub server on a free port and points the app's server setting at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	/**
	 * login stores this as the logged-in user's mobile.
	 */
	public static final String MOBILE = "13800138000";

	protected StubServer server;

	@Before
	public void startServer() {
		server = StubServer.start(0);
		CommonUtil.SERVER_ADDRESS = server.baseUrl();
		CommonUtil.SERVER_URL = CommonUtil.SERVER_ADDRESS + "api/";
		// The cookie and the memory cache are static, so without clearing them a session or cached
		// answer from the previous test would leak in.
		CommonUtil.sCookie = null;
		MemoryDataHandler.clearAllCache();
	}

	/** Stops the server once the app's queued requests are done, so that none is cut off. */
	@After
	public void stopServer() throws InterruptedException {
		drainTasks();
		server.stop();
	}

	/** Waits until the AsyncTasks queued so far (requests, image loads) have run; their answers wait on the main looper. */
	public static void drainTasks() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs one task at a time in order, so this marker runs only after
		// every task queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				done.countDown();
			}
		});
		// The result of await is ignored: after 35 s the method returns even if the queue has not
		// reached the marker.
		done.await(35, TimeUnit.SECONDS);
	}

	/** Lets the pending requests answer (their loading dialog closes). */
	public static void settle() {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only the latest dialog is checked; an earlier one that is still showing does not
				// hold up the wait.
				Dialog d = ShadowDialog.getLatestDialog();
				return d == null || !d.isShowing();
			}
		});
	}

	/** With the network cut, a pull must stop spinning and a footer tap fails; then the footer is tapped with it back. */
	public static void failPullAndPage(PullToRefreshListView list, View footer) {
		String url = cutNetwork();
		pull(list);
		settle();
		assertFalse(list.isRefreshing());
		footer.performClick();
		settle();
		// The URL is restored before the second tap, which is not waited for; the caller must wait
		// for its answer.
		CommonUtil.SERVER_URL = url;
		footer.performClick();
	}

	/** Holds the AsyncTasks queued after this call (the app's requests) until the latch is counted down. */
	public static CountDownLatch holdTasks() {
		final CountDownLatch hold = new CountDownLatch(1);
		// Occupying the single serial worker keeps every later AsyncTask queued until the latch is
		// counted down or 35 s pass.
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					hold.await(35, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		});
		return hold;
	}

	/** Points the app at a closed port, so that its requests fail as with no network; returns the address to put back. */
	public static String cutNetwork() {
		String url = CommonUtil.SERVER_URL;
		try {
			// Binding port 0 and then closing the socket leaves a port that was just free and now
			// has no listener, so connections to it are refused.
			ServerSocket s = new ServerSocket(0);
			CommonUtil.SERVER_URL = "http://localhost:" + s.getLocalPort() + "/api/";
			s.close();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return url;
	}

	/** A pull released past the list's header, as PullToRefreshBase handles it: the list refreshes and calls its listener. */
	@SuppressWarnings("unchecked")
	public static void pull(PullToRefreshListView list) {
		try {
			// The listener is private to PullToRefreshBase, so it is read by reflection.
			// setRefreshing(false) enters the refreshing state without scrolling, and onRefresh is
			// then called directly, as on a release.
			Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
			listener.setAccessible(true);
			list.setRefreshing(false);
			((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(list)).onRefresh(list);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper (where AsyncTask answers arrive) until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) {
		// Each pass first idles the main looper so that posted results run, then tests the
		// condition, then sleeps 20 ms so background threads can progress; it fails after about 10
		// s.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting");
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Stores the known user as logged in, as LoginActivity does. */
	protected static void login() {
		SharePreferenceUtils.keepAccountInfo(RuntimeEnvironment.getApplication(), "preferences_login_state", true);
		SharePreferenceUtils.keepAccountInfo(RuntimeEnvironment.getApplication(), "preferences_user_mobile", MOBILE);
	}

	/** Asserts that {@code from} started {@code cls} and opens it with that intent. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity consumes the intent it returns, so successive calls walk the
		// started activities in order.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", it);
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	/** The texts of the visible TextViews (buttons included) under the view. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// A hidden view skips its whole subtree. Empty texts are left out, and texts come in
		// depth-first order.
		if (!view.isShown()) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}
