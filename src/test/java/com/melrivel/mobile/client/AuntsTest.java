/*
 * Covers the nearby-aunt list, an aunt's details, and booking, with a GPS fix set on the shadow
 * LocationManager and data from the stub server. The rows() helper lays a list out 480 by 10000
 * pixels so every row becomes a child view. waitRows() and waitFor() poll until a row count or
 * state is reached, because answers arrive from background tasks. Screens started for a result,
 * such as the address list and the remark editor, are built by hand and answered with
 * receiveResult.
 */
package com.melrivel.mobile.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melrivel.mobile.client.adapter.NearByAdpater;
import com.melrivel.mobile.client.bean.AuntInfo;
import com.melrivel.mobile.client.net.JsonDataApi;
import com.melrivel.mobile.client.ui.AddressActivity;
import com.melrivel.mobile.client.ui.AuntDetailsActivity;
import com.melrivel.mobile.client.ui.LoginActivity;
import com.melrivel.mobile.client.ui.MainActivity;
import com.melrivel.mobile.client.ui.NearByAuntActivity;
import com.melrivel.mobile.client.ui.QuicklyOrderActivity;
import com.melrivel.mobile.client.common.EditContentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Nearby aunts, an aunt's details, booking that aunt. */
public class AuntsTest extends ServerTestBase {

	@Test
	public void nearbyListsAuntsByDistancePageByPage() {
		final NearByAuntActivity a = openNearby();
		final ListView lv = list(a, R.id.generic_list);
		// The first page holds five aunts.
		waitRows(lv, R.id.nearby_item_name, 5);
		List<View> rows = rows(lv, R.id.nearby_item_name);
		assertEquals("王秀兰", text(rows.get(0), R.id.nearby_item_name));
		for (int i = 1; i < 5; i++) {
			// Checks the order pairwise: each distance must be no smaller than the one before it.
			assertTrue(km(rows.get(i - 1)) <= km(rows.get(i)));
		}
		TextView footer = (TextView) a.findViewById(R.id.ask_for_more);
		assertEquals(a.getString(R.string.load_more), footer.getText().toString());
		((View) footer.getParent()).performClick();
		waitRows(lv, R.id.nearby_item_name, 8);
		// The same first row after the tap shows page two was appended, not swapped in, reaching 8
		// rows.
		assertEquals("王秀兰", text(rows(lv, R.id.nearby_item_name).get(0), R.id.nearby_item_name));
		assertEquals(a.getString(R.string.load_end_prompt), footer.getText().toString());
	}

	/** A failed pull stops spinning, and a failed page is asked for again by the next footer tap. */
	@Test
	public void nearbyFailedLoadsStopSpinningAndComeBack() {
		NearByAuntActivity a = openNearby();
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.generic_list);
		waitRows(ptr.getRefreshableView(), R.id.nearby_item_name, 5);
		// Drives a failing pull and a failing footer tap in turn.
		failPullAndPage(ptr, (View) a.findViewById(R.id.ask_for_more).getParent());
		// Reaching 8 rows afterwards proves the failed page was asked for again.
		waitRows(ptr.getRefreshableView(), R.id.nearby_item_name, 8);
	}

	/** A recycled row that showed a certificate shows none for an aunt without one. */
	@Test
	public void nearbyRowDropsTheCertificateOfTheAuntBefore() throws Exception {
		NearByAuntActivity a = openNearby();
		ListView lv = list(a, R.id.generic_list);
		waitRows(lv, R.id.nearby_item_name, 5);
		// A second aunt with a score and an empty url_caf, so no certificate.
		List<AuntInfo> two = JsonDataApi.jsonToList(new JSONArray("[{aunt_pingfen:'4',url_caf:''}]"), AuntInfo.class);
		// The first real aunt, who has a certificate, goes in front, so row 0 shows one and row 1
		// must not.
		two.add(0, ((NearByAdpater) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()).getItem(0));
		NearByAdpater rows = new NearByAdpater(a, two);
		// A null convertView makes the adapter inflate a fresh row.
		View row = rows.getView(0, null, lv);
		// Lets the certificate image load in the background and be posted to the row.
		drainTasks();
		ShadowLooper.idleMainLooper();
		ImageView cert = (ImageView) row.findViewById(R.id.nearby_item_cert);
		assertNotNull(cert.getDrawable());
		// Reusing the same row for the second aunt must clear the image it still held.
		rows.getView(1, row, lv);
		assertNull(cert.getDrawable());
	}

	@Test
	public void nearbyErrorOffersFastOrder() throws Exception {
		// Cut before opening, so the very first load fails.
		cutNetwork();
		final NearByAuntActivity a = openNearby();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View fast = a.findViewById(R.id.nearby_fast);
				return fast != null && fast.isShown();
			}
		});
		assertTrue(rows(list(a, R.id.generic_list), R.id.nearby_item_name).isEmpty());
		a.findViewById(R.id.nearby_fast).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), it.getComponent().getClassName());
		// The error button asks MainActivity for tab 2.
		assertEquals(2, it.getIntExtra(MainActivity.PRAMS_TYPE, -1));
	}

	@Test
	public void auntDetailsShowProfileScheduleCommentsAndBook() {
		final AuntDetailsActivity d = openDetails();
		assertEquals(d.getString(R.string.commemt_txt_id, "A1001"), text(d.getWindow().getDecorView(), R.id.aunt_details_id));
		// A1001's 7 scores average 4.4, shown in half stars.
		assertEquals(4.5f, ((RatingBar) d.findViewById(R.id.aunt_details_ratingBar)).getRating(), 0.01f);
		assertTrue(d.findViewById(R.id.aunt_details_crown).isShown());
		// Seed order O0000010 books A1001 tomorrow morning: day 1, slot 0 is busy, slot 1 free.
		assertEquals(24, grid(d).getAdapter().getCount());
		assertEquals(R.drawable.red_icon, cell(d, 1));
		assertEquals(R.drawable.gray_icon, cell(d, 9));

		final ListView comments = list(d, R.id.aunt_details_list);
		// The first comment page has 5 rows; the footer adds 2 more, and the end prompt shows
		// there are no more.
		assertEquals(5, rows(comments, R.id.assessment_item_content).size());
		moreComments(d);
		waitRows(comments, R.id.assessment_item_content, 7);
		TextView footer = (TextView) d.findViewById(R.id.ask_for_more);
		assertEquals(d.getString(R.string.load_end_prompt), footer.getText().toString());
		// a pull shows the first page again, and the footer brings the second back once
		pull((PullToRefreshListView) d.findViewById(R.id.aunt_details_list));
		waitRows(comments, R.id.assessment_item_content, 5);
		assertEquals(d.getString(R.string.load_more), footer.getText().toString());
		moreComments(d);
		waitRows(comments, R.id.assessment_item_content, 7);

		int footers = comments.getFooterViewsCount();
		// Moving the seed order to another state on the server frees its slot; the action-bar
		// refresh must show it, so the wait ends when cell 1 turns gray.
		server.setOrderState("O0000010", 20);
		d.findViewById(R.id.ibtn_actionbar_right).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cell(d, 1) == R.drawable.gray_icon;
			}
		});
		// the reload shows the first page under one footer, which pages from the start again
		assertEquals(5, rows(comments, R.id.assessment_item_content).size());
		// The reload must keep a single footer.
		assertEquals(footers, comments.getFooterViewsCount());
		moreComments(d);
		waitRows(comments, R.id.assessment_item_content, 7);

		d.findViewById(R.id.aunt_details_iv).performClick();
		// With the details loaded, a photo tap opens a popup window.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		d.findViewById(R.id.aunt_details_btn).performClick();
		Intent it = shadowOf(d).getNextStartedActivity();
		assertEquals(QuicklyOrderActivity.class.getName(), it.getComponent().getClassName());
		// The book button passes this aunt's code to the booking form.
		assertEquals("A1001", it.getStringExtra(QuicklyOrderActivity.PARAMS_AUNT_CODE));
	}

	/** Tapping the photo or the certificate before the details arrive shows nothing. */
	@Test
	public void photoTapBeforeTheDetailsArriveDoesNothing() {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), AuntDetailsActivity.class);
		it.putExtra(AuntDetailsActivity.PARAMS_AUNT_CODE, "A1001");
		// Holds the background tasks, so the details have not arrived when the taps come;
		// countDown and settle then release them before the test ends.
		CountDownLatch hold = holdTasks();
		AuntDetailsActivity d = Robolectric.buildActivity(AuntDetailsActivity.class, it).setup().get();
		d.findViewById(R.id.aunt_details_iv).performClick();
		d.findViewById(R.id.aunt_details_cert).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		hold.countDown();
		settle();
	}

	@Test
	public void bookingAnAuntPostsTheOrderAndShowsIt() {
		login();
		final QuicklyOrderActivity q = openBooking("A1008");
		q.findViewById(R.id.fastorder_time_tv).performClick();
		// Accepts the dialog's preset time; the field must then read as a date plus HH:mm.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(text(q.getWindow().getDecorView(), R.id.fastorder_time_tv).matches("\\d{4}-\\d{1,2}-\\d{1,2} \\d\\d:\\d\\d"));

		q.findViewById(R.id.fastorder_address_tv).performClick();
		// The intent that started the address list is also the key for handing its result back.
		Intent started = shadowOf(q).getNextStartedActivityForResult().intent;
		final AddressActivity ad = Robolectric.buildActivity(AddressActivity.class, started).setup().get();
		final ListView addresses = list(ad, R.id.address_add_lv);
		// Waits for more than two adapter items, so address rows, and not only the list's extra
		// views, are in place.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return addresses.getAdapter() != null && addresses.getAdapter().getCount() > 2;
			}
		});
		// Position 1 is the first address, as the text check below confirms.
		addresses.performItemClick(null, 1, 0);
		shadowOf(q).receiveResult(started, shadowOf(ad).getResultCode(), shadowOf(ad).getResultIntent());
		assertEquals("浙江省杭州市西湖区文三路100号3幢502室", text(q.getWindow().getDecorView(), R.id.fastorder_address_tv));

		q.findViewById(R.id.fastorder_remark_tv).performClick();
		started = shadowOf(q).getNextStartedActivityForResult().intent;
		EditContentActivity e = Robolectric.buildActivity(EditContentActivity.class, started).setup().get();
		((EditText) e.findViewById(R.id.edit_content_et)).setText("请带拖把");
		e.findViewById(R.id.edit_content_btn).performClick();
		shadowOf(q).receiveResult(started, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		assertEquals("请带拖把", text(q.getWindow().getDecorView(), R.id.fastorder_remark_tv));

		// Submitting must post the order and finish the form; the wait ends on isFinishing.
		q.findViewById(R.id.fastorder_sure_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return q.isFinishing();
			}
		});
		assertEquals("预约成功，阿姨会按时上门", ShadowToast.getTextOfLatestToast());
		Intent it = shadowOf(q).peekNextStartedActivity();
		// The form then starts MainActivity asking for tab 1.
		assertEquals(1, it.getIntExtra(MainActivity.PRAMS_TYPE, -1));
		final MainActivity main = next(q, MainActivity.class);
		// Waits until the orders tab lists the booked aunt by name, so the new order reached the
		// server.
		main.changeTab(1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(main.getWindow().getDecorView()).contains("周淑珍");
			}
		});
	}

	/** The form's checks in order: login first, then the time. */
	@Test
	public void bookingChecksLoginThenTime() {
		QuicklyOrderActivity q = openBooking("A1008");
		// Without a login the form refuses before anything else, shows the login prompt and starts
		// LoginActivity.
		q.findViewById(R.id.fastorder_sure_btn).performClick();
		assertEquals(q.getString(R.string.prompt_invalid_login), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(q).getNextStartedActivity().getComponent().getClassName());

		login();
		// Once logged in but with no time chosen, the time check fails; nothing is started and the
		// form stays open.
		q.findViewById(R.id.fastorder_sure_btn).performClick();
		assertEquals(q.getString(R.string.order_txt_time_dialog), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(q).getNextStartedActivity());
		assertFalse(q.isFinishing());
	}

	/** Home's nearby button with a GPS fix at aunt A1001's place. */
	private static NearByAuntActivity openNearby() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.2741);
		fix.setLongitude(120.1551);
		// The fix is set before MainActivity is built, so it is in place before the nearby screen
		// opens.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.home_nearby_layout).performClick();
		return next(main, NearByAuntActivity.class);
	}

	/** The nearest aunt's row, tapped, opens her details with the fix. */
	private static AuntDetailsActivity openDetails() {
		NearByAuntActivity a = openNearby();
		ListView lv = list(a, R.id.generic_list);
		waitRows(lv, R.id.nearby_item_name, 5);
		rows(lv, R.id.nearby_item_name).get(0).performClick();
		Intent it = shadowOf(a).peekNextStartedActivity();
		// The fix's latitude travels to the details screen as a string extra.
		assertEquals("30.2741", it.getStringExtra(AuntDetailsActivity.PARAMS_LAT));
		final AuntDetailsActivity d = next(a, AuntDetailsActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for both the name and the schedule grid's adapter, since they can arrive
				// separately.
				return "王秀兰".equals(text(d.getWindow().getDecorView(), R.id.aunt_details_name))
						&& grid(d).getAdapter() != null;
			}
		});
		return d;
	}

	private static QuicklyOrderActivity openBooking(String aunt) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), QuicklyOrderActivity.class);
		it.putExtra(QuicklyOrderActivity.PARAMS_AUNT_CODE, aunt);
		return Robolectric.buildActivity(QuicklyOrderActivity.class, it).setup().get();
	}

	/** Taps the comments' load-more footer. */
	private static void moreComments(Activity d) {
		((View) d.findViewById(R.id.ask_for_more).getParent()).performClick();
	}

	private static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static GridView grid(Activity d) {
		return (GridView) d.findViewById(R.id.aunt_details_gv);
	}

	/** The background a schedule cell shows. */
	private static int cell(Activity d, int position) {
		GridView g = grid(d);
		// Builds a fresh cell from the adapter rather than reading a laid-out child, so the check
		// does not depend on layout.
		View v = g.getAdapter().getView(position, null, g);
		// getCreatedFromResId gives the drawable resource the background came from, which is
		// compared with R.drawable ids.
		return shadowOf(v.findViewById(R.id.aunt_details_item_bg).getBackground()).getCreatedFromResId();
	}

	/** Lays the list out tall enough for all rows and returns the rows holding the view id. */
	private static List<View> rows(ListView lv, int id) {
		// An exact 480 by 10000 pixel size lays out every row as a child; rows past 10000 pixels
		// would be missed.
		lv.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(10000, MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 10000);
		List<View> out = new ArrayList<View>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			// Keeps only views holding the id, which drops header and footer views.
			if (lv.getChildAt(i).findViewById(id) != null) {
				out.add(lv.getChildAt(i));
			}
		}
		return out;
	}

	private static void waitRows(final ListView lv, final int id, final int n) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for exactly n rows, not at least n, so too many rows also keep it waiting.
				return rows(lv, id).size() == n;
			}
		});
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static double km(View row) {
		// Strips the unit suffix and parses what is left; any other text throws
		// NumberFormatException.
		return Double.parseDouble(text(row, R.id.nearby_item_distance).replace("公里", ""));
	}
}
