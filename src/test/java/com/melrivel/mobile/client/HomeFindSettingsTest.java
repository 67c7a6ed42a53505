/*
 * Robolectric tests that drive MainActivity's home tab (index 0), find tab (index 3) and settings
 * tab (index 4) against the stub server that ServerTestBase provides. Most tests call open()
 * first, which builds the activity into the shared main field, switches the tab and drains the
 * main looper. They then click views and use started() to check the next activity that main
 * launched. bannerPage() finds the banner page on screen by the pager's scroll offset, and pull()
 * feeds the list a synthetic touch drag. The settings test checks activities started by later
 * screens through their own shadows instead.
 */
package com.melrivel.mobile.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melrivel.mobile.client.bean.News;
import com.melrivel.mobile.client.common.WebViewActivity;
import com.melrivel.mobile.client.ui.CustomActivity;
import com.melrivel.mobile.client.ui.CustomStepTwoActivity;
import com.melrivel.mobile.client.ui.GuideActivity;
import com.melrivel.mobile.client.ui.LoginActivity;
import com.melrivel.mobile.client.ui.MainActivity;
import com.melrivel.mobile.client.ui.MonthlyClearActivity;
import com.melrivel.mobile.client.ui.NearByAuntActivity;
import com.melrivel.mobile.client.ui.RechargeRootActivity;
import com.melrivel.mobile.client.ui.SettingActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The Home tab, the Find tab and the settings. */
public class HomeFindSettingsTest extends ServerTestBase {
	/**
	 * Set only by open(); click() and started() read it, so every test that uses them must call
	 * open() first.
	 */
	private MainActivity main;

	private void open(int tab) {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.changeTab(tab);
		// Switching tabs posts work to the main looper, so it is drained before any assertion
		// reads the tab's views.
		idle();
	}

	private static void idle() {
		// Runs the tasks already queued on the main looper, which is how clicks and posted
		// callbacks take effect in these tests.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles first so that an activity started from posted work is recorded. getNextStartedActivity
	 * consumes the intent, so consecutive calls check launches in the order they happened, and a
	 * missing launch fails with the class name in the message.
	 */
	private Intent started(Class<?> cls) {
		idle();
		Intent it = shadowOf(main).getNextStartedActivity();
		assertNotNull(cls.getSimpleName() + " not started", it);
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return it;
	}

	private void click(int id) {
		main.findViewById(id).performClick();
	}

	/**
	 * Condition for waitFor that compares the view's whole current text, not a prefix.
	 */
	private static Callable<Boolean> textIs(final TextView view, final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		};
	}

	@Test
	public void homeShowsInfoAndBannerDotsAndItsButtonsOpenTheirScreens() {
		open(0);
		// The info line comes from the server, so the test waits for the exact server text instead
		// of asserting at once.
		waitFor(textIs((TextView) main.findViewById(R.id.home_info), "已有8位阿姨入驻，新用户首单立减10元"));
		// Three banner pages and one indicator dot per page, so both counts must match.
		assertEquals(3, ((ViewPager) main.findViewById(R.id.home_vp)).getAdapter().getCount());
		assertEquals(3, ((ViewGroup) main.findViewById(R.id.home_dot_layout)).getChildCount());
		click(R.id.home_nearby_layout);
		started(NearByAuntActivity.class);
		// Row i pairs button i with its expected custom type and page suffix: the nurse button
		// maps to the first type and the house page, the matron button to the second type and the
		// air-conditioner page.
		String[][] kinds = { { "S2014102500001", "page/house.html" }, { "S2014102500002", "page/aircondition.html" } };
		int[] buttons = { R.id.home_nurse_bt, R.id.home_matron_bt };
		for (int i = 0; i < 2; i++) {
			click(buttons[i]);
			Intent it = started(CustomStepTwoActivity.class);
			assertEquals(kinds[i][0], it.getStringExtra(CustomStepTwoActivity.PARAMS_CUSTOM_TYPE));
			assertTrue(it.getStringExtra(CustomStepTwoActivity.PARAMS_CUSTOM_URL).endsWith(kinds[i][1]));
		}
		click(R.id.home_clear_monthly_bt);
		started(MonthlyClearActivity.class);
		click(R.id.home_custom_bt);
		started(CustomActivity.class);
		// This row only shows the coming-soon toast. The assertNull also confirms that every
		// earlier launch was already consumed by started().
		click(R.id.home_washclothes_layout);
		assertEquals(main.getString(R.string.app_func_iscomeing), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void homeWithoutServerShowsTheLocalInfo() {
		// With the server stopped the request fails, so the info falls back to the home_info
		// string resource.
		server.stop();
		open(0);
		waitFor(textIs((TextView) main.findViewById(R.id.home_info), main.getString(R.string.home_info)));
	}

	/** The banner page the user sees after swiping to it. */
	private View bannerPage(int index) {
		// Pager children are not kept in page order, so the page on screen is the child whose left
		// edge equals the pager's scroll offset. For example, with pages 480 px wide, index 1
		// scrolls to 480 and matches the child whose left edge is 480.
		ViewPager pager = (ViewPager) main.findViewById(R.id.home_vp);
		// Passing false jumps without animation, so the scroll offset is final after a single
		// idle.
		pager.setCurrentItem(index, false);
		idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no banner page " + index);
	}

	@Test
	public void bannerTapPromptsLoginWhenLoggedOutElseOpensTheNewsOrRecharge() {
		open(0);
		// The adapter is set only once the banners have loaded; tapping earlier would find no
		// pages.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ViewPager) main.findViewById(R.id.home_vp)).getAdapter() != null;
			}
		});
		// Logged out, a tap shows a dialog, and its positive button leads to LoginActivity.
		bannerPage(0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		started(LoginActivity.class);
		login();
		// Once logged in, page 0 opens its news page in WebViewActivity and page 1 opens recharge.
		bannerPage(0).performClick();
		Intent it = started(WebViewActivity.class);
		assertEquals("新用户首单立减10元", it.getStringExtra(WebViewActivity.PARAM_TITLE));
		assertTrue(it.getStringExtra(WebViewActivity.PARAM_LINK).endsWith("page/news1.html"));
		bannerPage(1).performClick();
		started(RechargeRootActivity.class);
	}

	/** A finger drags the list down from its top and lets go. */
	private static void pull(View list) {
		// Event 0 is DOWN, the last is UP and the rest are MOVE, each 20 ms apart. The finger goes
		// down at y 0, moves through 40, 42 and 600, and lifts at 600.
		int[] ys = { 0, 40, 42, 600, 600 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i < ys.length - 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			// Uses down time 0, event time i*20 ms, x fixed at 10 and no meta state.
			MotionEvent e = MotionEvent.obtain(0, i * 20, action, 10, ys[i], 0);
			list.dispatchTouchEvent(e);
			// Dispatch is synchronous, so the event can go back to the pool right after it.
			e.recycle();
		}
	}

	@Test
	public void findListsNewsPageByPageAndOpensARow() {
		open(3);
		final PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.generic_list);
		final ListView rows = list.getRefreshableView();
		// Header and footer views count as list items, so they are subtracted before comparing
		// with the number of news rows.
		final int extras = rows.getHeaderViewsCount() + rows.getFooterViewsCount();
		Callable<Boolean> page1 = new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getCount() - extras == 5;
			}
		};
		waitFor(page1);
		// Positions include the leading header, so position 1 is the first news item and, after
		// the second page arrives, position 7 is the seventh.
		assertEquals("家庭保洁的五个小窍门", ((News) rows.getItemAtPosition(1)).getTitle());
		// After the pull the list must grow from 5 to 7 news items.
		pull(list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getCount() - extras == 7;
			}
		});
		assertEquals("冰箱除味小妙招", ((News) rows.getItemAtPosition(7)).getTitle());
		// Clicking position 2 opens that row's news in WebViewActivity with its title and its
		// link.
		rows.performItemClick(null, 2, 2);
		Intent it = started(WebViewActivity.class);
		assertEquals("如何挑选合适的保洁阿姨", it.getStringExtra(WebViewActivity.PARAM_TITLE));
		assertTrue(it.getStringExtra(WebViewActivity.PARAM_LINK).endsWith("page/news4.html"));
	}

	@Test
	public void settingsRowsOpenGuideAndPagesAndCheckTheVersion() {
		open(4);
		((ListView) main.findViewById(R.id.account_center_notlogin_list)).performItemClick(null, 5, 5);
		// Position 5 of the logged-out account list is the settings row.
		SettingActivity settings = next(main, SettingActivity.class);
		ListView rows = (ListView) settings.findViewById(R.id.setting_list);
		rows.performItemClick(null, 0, 0);
		GuideActivity guide = next(settings, GuideActivity.class);
		// The default passed is true, so reading false proves the extra was set to false
		// explicitly.
		assertEquals(false, guide.getIntent().getBooleanExtra(GuideActivity.PARAMS_TARGET, true));
		((ViewPager) guide.findViewById(R.id.guide_vp)).setCurrentItem(3);
		// The guide button is tapped on page index 3. The test expects it only to finish the guide
		// and start nothing.
		idle();
		guide.findViewById(R.id.guide_bt).performClick();
		assertTrue(guide.isFinishing());
		assertNull(shadowOf(guide).getNextStartedActivity());
		String[] pages = { "page/protocol.html", "page/question.html", "page/about.html" };
		// at[i] is the settings row whose web page is pages[i]; row 3 is the version check, which
		// is tested below.
		int[] at = { 1, 2, 4 };
		for (int i = 0; i < 3; i++) {
			rows.performItemClick(null, at[i], at[i]);
			// These launches are recorded on the settings activity's shadow, not on main's.
			Intent it = shadowOf(settings).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), it.getComponent().getClassName());
			assertEquals(server.baseUrl() + pages[i], it.getStringExtra(WebViewActivity.PARAM_LINK));
		}
		// Requests run in turn on the calling thread, so an answer is in once the looper is idle.
		ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
		// The dialog count is taken before the first check. With no newer version on the server,
		// that check must add no dialog.
		int shown = ShadowDialog.getShownDialogs().size();
		rows.performItemClick(null, 3, 3);
		idle();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		// Once the server reports 1.1.0, the same row must show an AlertDialog whose texts include
		// that version.
		server.setLatestVersion("1.1.0", false);
		rows.performItemClick(null, 3, 3);
		idle();
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(update instanceof AlertDialog && update.isShowing());
		// Searches every text in the dialog's view tree, not just its title.
		assertTrue(texts(update.getWindow().getDecorView()).toString().contains("1.1.0"));
	}
}
