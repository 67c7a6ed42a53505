/*
 * Covers the start sequence, the main tabs, the Back and swipe handling, and the push receiver.
 * Start tests build LoadingActivity as the launcher would and advance the main looper 600 ms. The
 * stub's version answer, a redirected URL or a missing network then picks the route among the
 * guide, the update dialogs and MainActivity, and each route is checked through the activity that
 * the loading screen starts. Main-screen tests build MainActivity or SettingActivity directly and
 * drive them with taps, intents, touch events and broadcasts.
 */
package com.melrivel.mobile.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.melrivel.mobile.client.data.handler.AbstractDataHandler;
import com.melrivel.mobile.client.data.handler.DataCallBack;
import com.melrivel.mobile.client.data.handler.DataHelper;
import com.melrivel.mobile.client.ui.AccountHome;
import com.melrivel.mobile.client.ui.FastOrder;
import com.melrivel.mobile.client.ui.Find;
import com.melrivel.mobile.client.ui.GuideActivity;
import com.melrivel.mobile.client.ui.Home;
import com.melrivel.mobile.client.ui.LoadingActivity;
import com.melrivel.mobile.client.ui.MainActivity;
import com.melrivel.mobile.client.ui.OrderMgrHome;
import com.melrivel.mobile.client.ui.SettingActivity;
import com.melrivel.mobile.client.ui.base.BaseActivity;
import com.melrivel.mobile.client.util.CommonUtil;
import com.melrivel.mobile.client.util.SharePreferenceUtils;
import com.melrivel.mobile.client.widget.FragmentTabHostFix;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The start, the main tabs (double Back, back swipe) and the push receiver. */
public class StartAndMainTest extends ServerTestBase {

	@Test
	public void firstRunGuideLastPageStoresFlagAndOpensMain() {
		Activity loading = launch();
		GuideActivity guide = next(loading, GuideActivity.class);
		assertTrue(loading.isFinishing());
		((ViewPager) guide.findViewById(R.id.guide_vp)).setCurrentItem(3);
		ShadowLooper.idleMainLooper();
		guide.findViewById(R.id.guide_bt).performClick();
		// The flag reads false after the last page, the same value launchAfterGuide writes to skip
		// the guide.
		assertFalse(SharePreferenceUtils.readBoolean(guide, "preferences_guide"));
		next(guide, MainActivity.class);
		assertTrue(guide.isFinishing());
	}

	@Test
	public void laterRunWithoutUpdateOpensMain() {
		Activity loading = launchAfterGuide();
		waitStarted(loading);
		// Without a setLatestVersion call, no update dialog appears.
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(loading.isFinishing());
		next(loading, MainActivity.class);
	}

	/** A version reply without the version (here the home data's reply) still goes on to main. */
	@Test
	public void unreadableVersionReplyGoesOnToMain() {
		// Whatever the app appends to SERVER_URL falls after the question mark, so the stub
		// answers with the home data instead of a version.
		CommonUtil.SERVER_URL = server.baseUrl() + "api/get_home_data?";
		Activity loading = launchAfterGuide();
		waitStarted(loading);
		next(loading, MainActivity.class);
	}

	@Test
	public void optionalUpdateCancelGoesOnToMain() {
		server.setLatestVersion("1.1.0", false);
		Activity loading = launchAfterGuide();
		AlertDialog dialog = waitDialog();
		// The message begins with the new version on its own line.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("1.1.0\n"));
		// Nothing starts while the dialog waits for an answer.
		assertNull(shadowOf(loading).getNextStartedActivity());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		next(loading, MainActivity.class);
	}

	@Test
	public void forcedUpdateDownloadsWithProgressThenInstalls() {
		server.setLatestVersion("2.0", true);
		final Activity loading = launchAfterGuide();
		AlertDialog dialog = waitDialog();
		// The forced dialog cannot be dismissed by Back or by a tap outside it.
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		waitStarted(loading);
		// By the time the install intent has started, the download's progress dialog is the latest
		// dialog.
		ProgressDialog bar = (ProgressDialog) ShadowDialog.getLatestDialog();
		Intent install = shadowOf(loading).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(100, bar.getProgress());
		assertFalse(bar.isShowing());
		// The file that the install intent points to must hold 32 × 1024 = 32768 bytes.
		assertEquals(32 * 1024, new File(install.getData().getPath()).length());
	}

	@Test
	public void noNetworkToastsAndOpensMain() {
		Application app = RuntimeEnvironment.getApplication();
		// With a null active network, ConnectivityManager reports no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity loading = launchAfterGuide();
		assertEquals(app.getString(R.string.prompt_invalid_network_state), ShadowToast.getTextOfLatestToast());
		next(loading, MainActivity.class);
	}

	@Test
	public void mainTabsInOrderAndNewIntentSwitchesTab() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		FragmentTabHostFix host = (FragmentTabHostFix) c.get().findViewById(android.R.id.tabhost);
		Class<?>[] tabs = { Home.class, OrderMgrHome.class, FastOrder.class, Find.class, AccountHome.class };
		// changeTab(i) must select the i-th fragment class in this list.
		for (int i = 0; i < tabs.length; i++) {
			c.get().changeTab(i);
			assertEquals(tabs[i], host.getCurrentSelectedFragment().getClass());
		}
		// newIntent delivers the intent to the running activity, and its extra must select the
		// order tab.
		c.newIntent(new Intent().putExtra(MainActivity.PRAMS_TYPE, MainActivity.CODE_TYPE_ORDERMGR));
		assertEquals(OrderMgrHome.class, host.getCurrentSelectedFragment().getClass());
	}

	@Test
	public void doubleBackWithinTwoSecondsClearsCachesAndFinishes() {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waiting for this home text means the home data has arrived and been cached,
				// which the cached checks below rely on.
				return texts(main.getWindow().getDecorView()).toString().contains("阿姨入驻");
			}
		});
		main.onBackPressed();
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		// Advancing 2100 ms passes the 2 s window, so the next Back counts as a first press again.
		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
		main.onBackPressed();
		assertFalse("the flag resets after 2 s", main.isFinishing());
		// The presses so far leave the cache in place; only the finishing press clears it.
		assertTrue(cached(AbstractDataHandler.URL_GET_HOME_DATA));
		main.onBackPressed();
		// This press comes within 2 s of the previous one, so the activity finishes.
		assertTrue(main.isFinishing());
		assertFalse(cached(AbstractDataHandler.URL_GET_HOME_DATA));
	}

	@Test
	public void swipeRightGoesBack() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		long t = SystemClock.uptimeMillis();
		// Down at x 10, a move to 150, and up at 300 on the same y within 100 ms make a 290-pixel
		// rightward swipe.
		setting.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		setting.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 100, 0));
		setting.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 100, 0));
		assertTrue(setting.isFinishing());
	}

	@Test
	public void pushReceiverRegisteredWhileResumed() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		Application app = RuntimeEnvironment.getApplication();
		Intent push = new Intent(BaseActivity.MESSAGE_RECEIVED_ACTION).putExtra(BaseActivity.KEY_MESSAGE, "新订单")
				.putExtra(BaseActivity.KEY_EXTRAS, "{}");
		// While the activity is resumed, exactly one receiver, a BaseActivity.MessageReceiver,
		// answers the push action.
		assertEquals(1, shadowOf(app).getReceiversForIntent(push).size());
		assertTrue(shadowOf(app).getReceiversForIntent(push).get(0) instanceof BaseActivity.MessageReceiver);
		app.sendBroadcast(push);
		// The broadcast is delivered on the main looper, hence the idle; it only has to be handled
		// without error.
		ShadowLooper.idleMainLooper();
		c.pause();
		// Pausing unregisters the receiver and resuming registers it again, so there is never more
		// than one.
		assertEquals(0, shadowOf(app).getReceiversForIntent(push).size());
		c.resume();
		assertEquals(1, shadowOf(app).getReceiversForIntent(push).size());
	}

	private static Activity launch() {
		Intent it = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity loading = Robolectric.buildActivity(LoadingActivity.class, it).setup().get();
		// Idling 600 ms runs any posts the loading screen has delayed by up to that time.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		return loading;
	}

	private static Activity launchAfterGuide() {
		// Storing the guide flag as false, as the guide does on its last page, makes loading skip
		// the guide.
		SharePreferenceUtils.keepContent(RuntimeEnvironment.getApplication(), "preferences_guide", false);
		return launch();
	}

	private static void waitStarted(final Activity from) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// peek leaves the intent in place for the next() call that follows.
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
	}

	private static AlertDialog waitDialog() {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Other dialog types, such as a loading dialog, do not end the wait.
				return ShadowDialog.getLatestDialog() instanceof AlertDialog;
			}
		});
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** Whether the data chain answers the URL from its memory cache (at once, without the network). */
	private static boolean cached(String url) {
		final boolean[] hit = { false };
		// hit is read as soon as the call returns, so it is true only if the handler answered
		// synchronously from memory; a network answer would arrive later. The one-element array
		// lets the anonymous callback set it.
		DataHelper.getDataHandler().handleRequest(url, null, false, new DataCallBack() {
			@Override
			public void onSucceed(JSONObject response, String msg) {
				hit[0] = true;
			}

			@Override
			public void onError(int code, String msg) {
			}
		});
		return hit[0];
	}
}
