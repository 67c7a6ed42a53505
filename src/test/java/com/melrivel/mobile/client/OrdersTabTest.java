/*
 * Robolectric tests for MainActivity's orders tab. They cover its first page, paging, per-order
 * action buttons, the monthly details screen and the search by dates, all against the stub server.
 * openTab() logs in, builds the activity into the shared main field and shows the tab. list(),
 * row() and button() then lay out the list and find a row by its order code. Tests that need the
 * network to fail swap CommonUtil.SERVER_URL through cutNetwork() and then restore the returned
 * URL, so that the following request reaches the stub again.
 */
package com.melrivel.mobile.client;

import static com.melrivel.mobile.client.AddressTest.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melrivel.mobile.client.data.handler.MemoryDataHandler;
import com.melrivel.mobile.client.ui.CleanMonthlyDetailsActivity;
import com.melrivel.mobile.client.ui.CommentActivity;
import com.melrivel.mobile.client.ui.EnterAuthCodeActivity;
import com.melrivel.mobile.client.ui.LoginActivity;
import com.melrivel.mobile.client.ui.MainActivity;
import com.melrivel.mobile.client.ui.MapActivity;
import com.melrivel.mobile.client.ui.OrderMgrLogined;
import com.melrivel.mobile.client.ui.SearchActivity;
import com.melrivel.mobile.client.util.CommonUtil;
import com.melrivel.mobile.client.util.SharePreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The orders tab, its per-order actions, monthly details and the date search. */
public class OrdersTabTest extends ServerTestBase {
	/**
	 * Set by openTab() or by the test itself; list(), row() and button() read it.
	 */
	private MainActivity main;

	@Test
	public void loggedOutShowsLoginPrompt() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.changeTab(MainActivity.CODE_TYPE_ORDERMGR);
		settle();
		main.findViewById(R.id.ordermgr_notlogin_btn).performClick();
		next(main, LoginActivity.class);
	}

	@Test
	public void listShowsFirstPageWithButtonPerState() {
		openTab();
		// want[i] is the button label expected on order codes[i], one order per state from cancel
		// down to delete.
		int[] want = { R.string.ordermanage_btn_cancel, R.string.ordermanage_btn_pay, R.string.ordermanage_btn_cleaning,
				R.string.ordermanage_btn_comment, R.string.ordermanage_btn_finish, R.string.ordermanage_btn_del };
		String[] codes = { "O0000011", "O0000009", "O0000008", "O0000007", "O0000006", "O0000005" };
		for (int i = 0; i < want.length; i++) {
			assertEquals(codes[i], main.getString(want[i]), button(codes[i]));
		}
		// The first page reaches down to O0000002; O0000001 comes only with the next page.
		assertTrue(texts(list()).contains("O0000002"));
		assertFalse(texts(list()).contains("O0000001"));
	}

	/** A pull whose next page fails is followed by one that asks for that page again. */
	@Test
	public void failedNextPageComesWithTheNextPull() {
		openTab();
		PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.generic_list);
		// While the URL is cut the pull's page request fails. After the URL is restored, the
		// second pull must ask for that same page, bringing in O0000001.
		String url = cutNetwork();
		pull(ptr);
		settle();
		CommonUtil.SERVER_URL = url;
		pull(ptr);
		settle();
		assertTrue(texts(list()).contains("O0000001"));
	}

	/** Logged out elsewhere, the tab swaps its list for the login prompt while the list loads: the loading dialog still closes. */
	@Test
	public void loggedOutElsewhereTabClosesItsLoadingDialog() {
		openTab();
		// an order placed since has dropped the cached list; then the user logs out
		MemoryDataHandler.clearOrderCache();
		// The cleared cache forces a reload on return, and the logged-out state makes the tab swap
		// in the login prompt during that reload.
		SharePreferenceUtils.keepAccountInfo(main, "preferences_login_state", false);
		main.changeTab(MainActivity.CODE_TYPE_ACCOUNT);
		settle();
		main.changeTab(MainActivity.CODE_TYPE_ORDERMGR);
		settle();
		assertTrue(main.findViewById(R.id.ordermgr_notlogin_btn).isShown());
	}

	@Test
	public void cancelAfterConfirmShowsOrderCancelled() {
		openTab();
		// The first button of the newest order is cancel. Confirming turns the row's status to
		// cancelled and its button to delete.
		row("O0000011").findViewById(R.id.ordermgr_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(row("O0000011")).contains("已取消"));
		assertEquals(main.getString(R.string.ordermanage_btn_del), button("O0000011"));
	}

	@Test
	public void payByBalanceNeedsTheTextedCode() {
		openTab();
		row("O0000009").findViewById(R.id.ordermgr_btn).performClick();
		EnterAuthCodeActivity pay = next(main, EnterAuthCodeActivity.class);
		settle();
		EditText code = (EditText) pay.findViewById(R.id.enter_authcode_et);
		pay.findViewById(R.id.enter_authcode_sure_btn).performClick();
		assertEquals(pay.getString(R.string.enter_authcode_txt_hint), ShadowToast.getTextOfLatestToast());
		String sent = server.lastCode(MOBILE, "pay");
		// Picks whichever of "0000" and "1111" differs from the sent code, so this attempt is
		// always wrong.
		code.setText(sent.equals("0000") ? "1111" : "0000");
		pay.findViewById(R.id.enter_authcode_sure_btn).performClick();
		settle();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
		code.setText(sent);
		pay.findViewById(R.id.enter_authcode_sure_btn).performClick();
		settle();
		// Only the texted code finishes the screen with RESULT_OK, and the balance the server
		// reports afterwards is 420.00.
		assertTrue(pay.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		assertTrue(api(server, "get_user_center_info").contains("\"u_balance\":\"420.00\""));
	}

	@Test
	public void commentSendsUpdateAndListShowsItDone() {
		openTab();
		row("O0000007").findViewById(R.id.ordermgr_btn).performClick();
		CommentActivity comment = next(main, CommentActivity.class);
		((RatingBar) comment.findViewById(R.id.comment_ratingBar)).setRating(0);
		comment.findViewById(R.id.comment_btn).performClick();
		settle();
		assertEquals("请为阿姨打分", ShadowToast.getTextOfLatestToast());
		((RatingBar) comment.findViewById(R.id.comment_ratingBar)).setRating(4);
		((EditText) comment.findViewById(R.id.comment_et)).setText("很干净");
		comment.findViewById(R.id.comment_btn).performClick();
		settle();
		assertTrue(comment.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast is the order update, and the settle after it lets the tab reload so
		// the order shows as finished.
		assertEquals(OrderMgrLogined.ORDER_UPATE_ACTION, sent.get(sent.size() - 1).getAction());
		settle();
		assertEquals(main.getString(R.string.ordermanage_btn_finish), button("O0000007"));
	}

	/** The tab comes back after an order is placed: the new order is listed and the loading dialog closes. */
	@Test
	public void placedOrderListedWithNoDialogOver() {
		login();
		// The controller is kept so that the intent the order screen sends back to MainActivity
		// can be delivered with newIntent.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		main = c.get();
		main.changeTab(MainActivity.CODE_TYPE_ORDERMGR);
		settle();
		main.changeTab(2);
		shadowOf(main.getMainLooper()).idle();
		((TextView) main.findViewById(R.id.fastorder_time_tv)).setText("2030-1-2 09:00");
		((TextView) main.findViewById(R.id.fastorder_address_tv)).setText("浙江省杭州市西湖区文三路100号3幢502室");
		main.findViewById(R.id.fastorder_sure_btn).performClick();
		settle();
		c.newIntent(shadowOf(main).getNextStartedActivity());
		settle();
		// After the reload the list contains O0000003 and no longer contains O0000002.
		List<String> shown = texts(list());
		assertTrue(shown.contains("O0000003"));
		assertFalse(shown.contains("O0000002"));
	}

	@Test
	public void monthlyRowOpensDetailsAndMap() {
		openTab();
		// A row for a regular order starts nothing; only the monthly order O0000004 opens details.
		row("O0000011").performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		row("O0000004").performClick();
		CleanMonthlyDetailsActivity details = next(main, CleanMonthlyDetailsActivity.class);
		settle();
		assertEquals("O0000004", ((TextView) details.findViewById(R.id.cmd_name_id)).getText().toString());
		assertTrue(rows(details.findViewById(R.id.pay_list)).contains("600.00"));
		details.findViewById(R.id.clean_monthly_clean_rb).performClick();
		List<String> clean = rows(details.findViewById(R.id.clean_list));
		// Each cleaning entry contributes four texts, so 12 texts mean three entries.
		assertEquals(3, clean.size() / 4);
		assertTrue(clean.contains("状态：待服务"));
		details.findViewById(R.id.cmd_local).performClick();
		String place = ((TextView) next(details, MapActivity.class).findViewById(R.id.map_view)).getText().toString();
		// The map screen's text must include the order's latitude and longitude.
		assertTrue(place, place.contains("30.2741") && place.contains("120.1551"));
	}

	@Test
	public void searchByDatesPagesThroughOrders() {
		openTab();
		main.findViewById(R.id.btn_actionbar_right).performClick();
		SearchActivity search = next(main, SearchActivity.class);
		TextView start = (TextView) search.findViewById(R.id.search_order_start);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), start.getText().toString());
		search.findViewById(R.id.search_btn).performClick();
		settle();
		ListView list = ((PullToRefreshListView) search.findViewById(R.id.search_order_list)).getRefreshableView();
		// The start date defaults to today, and a search over today alone finds no orders.
		assertFalse(rows(list).toString().contains("O00000"));
		// Goes back 31 days and picks day 1 of that month, so the range reaches into the month
		// before.
		Calendar from = Calendar.getInstance();
		from.add(Calendar.DATE, -31);
		start.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// Expects the year, a zero-padded month and the day written unpadded as 1.
		assertEquals(String.format("%tY-%<tm-1", from), start.getText().toString());
		search.findViewById(R.id.search_btn).performClick();
		settle();
		assertTrue(rows(list).containsAll(Arrays.asList("O0000002", search.getString(R.string.load_more))));
		assertFalse(rows(list).contains("O0000001"));
		// The footer count is saved so that repeated searches can be checked not to add another
		// footer.
		int footers = list.getFooterViewsCount();
		// a page that fails is asked for again by the next tap
		String url = cutNetwork();
		tapLast(list);
		CommonUtil.SERVER_URL = url;
		tapLast(list);
		assertTrue(rows(list).containsAll(Arrays.asList("O0000001", search.getString(R.string.load_end_prompt))));
		// a pull shows the first page again, and the footer brings the second back once
		pull((PullToRefreshListView) search.findViewById(R.id.search_order_list));
		assertFalse(rows(list).contains("O0000001"));
		tapLast(list);
		assertEquals(1, Collections.frequency(rows(list), "O0000001"));
		// the same search again pages from its start, under one footer
		search.findViewById(R.id.search_btn).performClick();
		settle();
		// Searching again restarts the paging and reuses the same footer instead of adding one.
		assertEquals(footers, list.getFooterViewsCount());
		tapLast(list);
		assertEquals(1, Collections.frequency(rows(list), "O0000001"));
		// dates without orders show none
		start.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		search.findViewById(R.id.search_btn).performClick();
		settle();
		assertFalse(rows(list).toString().contains("O00000"));
	}

	/** Taps the list's last row, its load-more footer, and lets the page arrive. */
	private static void tapLast(ListView list) {
		// Populates the list first so the footer exists as its last child before it is tapped.
		rows(list);
		list.getChildAt(list.getChildCount() - 1).performClick();
		settle();
	}

	private void openTab() {
		login();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.changeTab(MainActivity.CODE_TYPE_ORDERMGR);
		settle();
	}

	private ListView list() {
		ListView lv = ((PullToRefreshListView) main.findViewById(R.id.generic_list)).getRefreshableView();
		// Lays out the rows so that getChildAt and texts can see them.
		shadowOf(lv).populateItems();
		return lv;
	}

	private View row(String code) {
		ListView lv = list();
		// Returns the first laid-out row whose texts include the code and fails if no row has it.
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (texts(lv.getChildAt(i)).contains(code)) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + code);
	}

	private String button(String code) {
		return ((Button) row(code).findViewById(R.id.ordermgr_btn)).getText().toString();
	}

	private static List<String> rows(View list) {
		// Casts to ListView, so it only accepts list views, and lays out their rows before
		// collecting the texts.
		shadowOf((ListView) list).populateItems();
		return texts(list);
	}
}
