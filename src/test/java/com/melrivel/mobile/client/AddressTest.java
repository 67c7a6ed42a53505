/*
 * Drives the address screens through Robolectric against the stub server. The list opened from the
 * fast-order tab hands a tapped address back as its result. The same list opened from the account
 * tab edits and deletes rows instead, and the add form builds its region from up to three picker
 * screens before saving. Each test begins at open(), and start() keeps the launching Intent in the
 * shared field request. Results travel only when a test forwards them with receiveResult, so a
 * parent may only be checked after its finished child's result has been passed on.
 */
package com.melrivel.mobile.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melrivel.mobile.client.common.NotifyDatePickActivity;
import com.melrivel.mobile.client.ui.AddressActivity;
import com.melrivel.mobile.client.ui.AddressAddActivity;
import com.melrivel.mobile.client.ui.MainActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The address list, its choose and manage modes, and the add/edit form. */
public class AddressTest extends ServerTestBase {
	/**
	 * Seeded addresses as the list shows them, region and street in one string; rows are compared
	 * against these whole strings.
	 */
	private static final String A2 = "浙江省杭州市滨江区江南大道588号", A3 = "江苏省南京市鼓楼区中山路1号1201室";
	/**
	 * The MainActivity built by the latest open(); the choose-mode test reads the returned address
	 * from it.
	 */
	private MainActivity main;
	/**
	 * The Intent last recorded by start(); each receiveResult reuses it, so it must be the one
	 * that started the child whose result is being forwarded.
	 */
	private Intent request;

	@Test
	public void chooseModeReturnsTappedAddressToFastOrder() {
		AddressActivity list = open(MainActivity.CODE_TYPE_FASTORDER);
		assertTrue(rows(list).containsAll(Arrays.asList("浙江省杭州市西湖区文三路100号3幢502室", A2, A3)));
		// Position 2 is expected to hold A2, as the final assertion proves; in choose mode this
		// tap alone finishes the list.
		listView(list).performItemClick(null, 2, 0);
		assertTrue(list.isFinishing());
		// request still holds the main-to-list intent from open(), so the list's result reaches
		// main as it would on return.
		shadowOf(main).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals(A2, ((TextView) main.findViewById(R.id.fastorder_address_tv)).getText().toString());
	}

	@Test
	public void addPicksRegionTreeAndPassesTheAddressBack() {
		AddressActivity list = open(MainActivity.CODE_TYPE_FASTORDER);
		AddressAddActivity add = openAdd(list);
		// Picks (1, 0, 0) choose the second province, then the first city and the first area; the
		// region text is their names run together.
		assertEquals("江苏省南京市玄武区", pickRegion(add, 1, 0, 0));
		// another province, whose city step is cancelled, leaves the last whole pick in place
		assertEquals("江苏省南京市玄武区", pickRegion(add, 0));
		// Answers the picker that the lone province pick left open with RESULT_CANCELED and no
		// data, which ends that pick without a region change.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		((EditText) add.findViewById(R.id.address_add_input)).setText("珠江路8号");
		add.findViewById(R.id.address_add_btn).performClick();
		// Lets the save request finish before the form's result is read.
		settle();
		// Here request is the list-to-form intent set by openAdd, so the new address reaches the
		// list, which in choose mode finishes with it.
		shadowOf(list).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals("江苏省南京市玄武区珠江路8号", shadowOf(list).getResultIntent().getStringExtra(AddressActivity.PARAMS_ADDRESS));
		// The server's stored row must carry the region as three codes plus the street, so the
		// form posted codes, not display names.
		assertTrue(api(server, "get_user_address_list").contains(
				"\"address_province\":\"320000\",\"address_city\":\"320100\",\"address_area\":\"320102\",\"address\":\"珠江路8号\""));
	}

	/** A pull loads the list again under its one footer. */
	@Test
	public void pullReloadsTheListUnderItsFooter() {
		AddressActivity list = open(MainActivity.CODE_TYPE_FASTORDER);
		// Taken before the pull so a reload that adds a second footer shows up as a changed count.
		int footers = listView(list).getFooterViewsCount();
		pull((PullToRefreshListView) list.findViewById(R.id.address_add_lv));
		settle();
		assertEquals(footers, listView(list).getFooterViewsCount());
		assertTrue(rows(list).contains(A2));
	}

	@Test
	public void addFormWantsRegionThenStreet() {
		// With no region picked yet, the first tap must fail on the region check before the street
		// is looked at.
		AddressAddActivity add = openAdd(open(MainActivity.CODE_TYPE_FASTORDER));
		add.findViewById(R.id.address_add_btn).performClick();
		assertEquals(add.getString(R.string.address_add_hint), ShadowToast.getTextOfLatestToast());
		pickRegion(add, 0, 0, 0);
		((EditText) add.findViewById(R.id.address_add_input)).setText("  ");
		add.findViewById(R.id.address_add_btn).performClick();
		assertEquals(add.getString(R.string.address_add_input_hint), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
	}

	@Test
	public void manageModeEditsAndDeletes() {
		// The account tab opens the same list in manage mode, where a row tap opens the edit form
		// rather than returning.
		AddressActivity list = open(MainActivity.CODE_TYPE_ACCOUNT);
		AddressAddActivity edit = openRow(list, 1);
		// The edit form splits the stored address into the region text and the street field.
		assertEquals("浙江省杭州市西湖区", ((TextView) edit.findViewById(R.id.address_add_tv)).getText().toString());
		EditText street = (EditText) edit.findViewById(R.id.address_add_input);
		assertEquals("文三路100号3幢502室", street.getText().toString());
		street.setText("文三路200号");
		edit.findViewById(R.id.address_add_btn).performClick();
		settle();
		// The list must reload after the edit and stay open, unlike choose mode.
		shadowOf(list).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		settle();
		assertFalse(list.isFinishing());
		assertTrue(rows(list).contains("浙江省杭州市西湖区文三路200号"));

		// After the edit, position 3 is the third address; the action bar's right button deletes
		// it.
		AddressAddActivity del = openRow(list, 3);
		del.findViewById(R.id.btn_actionbar_right).performClick();
		settle();
		assertEquals("地址已删除", ShadowToast.getTextOfLatestToast());
		shadowOf(list).receiveResult(request, shadowOf(del).getResultCode(), shadowOf(del).getResultIntent());
		settle();
		// Only the edited first address and A2 remain, in that order.
		assertEquals(Arrays.asList("浙江省杭州市西湖区文三路200号", A2), rows(list));
	}

	/** The address list as the fast-order tab (choose) or the account tab (manage) opens it. */
	private AddressActivity open(int tab) {
		// Logs in before MainActivity is built, so the address requests carry the known user.
		login();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.changeTab(tab);
		settle();
		// Each tab reaches the list by a different tap: the fast-order address text, or item 1 of
		// the account list.
		if (tab == MainActivity.CODE_TYPE_FASTORDER) {
			main.findViewById(R.id.fastorder_address_tv).performClick();
		} else {
			((ListView) main.findViewById(R.id.account_center_list)).performItemClick(null, 1, 0);
		}
		return start(main, AddressActivity.class);
	}

	private <T extends Activity> T start(Activity from, Class<T> cls) {
		// Peeks rather than takes, so next() can still build the activity from the same intent.
		request = shadowOf(from).peekNextStartedActivity();
		T next = next(from, cls);
		settle();
		return next;
	}

	private AddressAddActivity openAdd(AddressActivity list) {
		// Populating the items first is what makes the add row exist as a touchable view for
		// find().
		rows(list);
		find(listView(list), "+ 新增地址").performClick();
		return start(list, AddressAddActivity.class);
	}

	private AddressAddActivity openRow(AddressActivity list, int position) {
		listView(list).performItemClick(null, position, 0);
		return start(list, AddressAddActivity.class);
	}

	/** Taps the region text and picks province, city and area by position. */
	private static String pickRegion(AddressAddActivity add, int... picks) {
		add.findViewById(R.id.address_add_tv).performClick();
		for (int p : picks) {
			// Kept so the picker's result can be routed back to the form under the intent that
			// started it.
			Intent it = shadowOf(add).peekNextStartedActivity();
			NotifyDatePickActivity pick = next(add, NotifyDatePickActivity.class);
			ListView options = (ListView) pick.findViewById(R.id.date_pick_list);
			// populateItems creates the row views, so getChildAt(p) exists.
			shadowOf(options).populateItems();
			options.getChildAt(p).findViewById(android.R.id.text1).performClick();
			// Delivering the choice makes the form start the next level's picker, which the next
			// turn of the loop picks up.
			shadowOf(add).receiveResult(it, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		}
		return ((TextView) add.findViewById(R.id.address_add_tv)).getText().toString();
	}

	private static ListView listView(AddressActivity list) {
		// The pull-to-refresh widget wraps the real ListView; items and footers live on
		// getRefreshableView().
		return ((PullToRefreshListView) list.findViewById(R.id.address_add_lv)).getRefreshableView();
	}

	private static List<String> rows(AddressActivity list) {
		shadowOf(listView(list)).populateItems();
		return texts(listView(list));
	}

	/**
	 * Searches touchable views only, so the wanted text must be on a clickable view; fails the
	 * test with the text when nothing matches.
	 */
	private static View find(View root, String text) {
		for (View v : root.getTouchables()) {
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				return v;
			}
		}
		throw new AssertionError("no " + text);
	}

	/** The server's own answer to a GET for the known user (the path may bring more of the query). */
	static String api(StubServer server, String path) {
		// Adds user_mobile with "&" if the path already has a query, else with "?": "a?x=1"
		// becomes "a?x=1&user_mobile=" plus MOBILE.
		try {
			InputStream in = new URL(server.baseUrl() + "api/" + path + (path.contains("?") ? "&" : "?") + "user_mobile=" + MOBILE)
					.openStream();
			// The "\A" delimiter makes next() return the whole body as one token; an empty body
			// makes it throw, which becomes an AssertionError.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
