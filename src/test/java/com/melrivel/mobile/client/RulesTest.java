/*
 * Checks app rules that need no server: the input validation and text formatting utilities, the
 * date-time wheel's getTime text and the dates its wheels offer, and which button each order state
 * gets in the order list. The wheel tests set WheelMain's WheelView items and read the chosen
 * value back as text. The order test feeds lenient JSON through JsonDataApi into OrderInfosAdapter
 * and records which listener method each click reaches.
 */
package com.melrivel.mobile.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.melrivel.mobile.client.adapter.OrderInfosAdapter;
import com.melrivel.mobile.client.bean.OrderInfo;
import com.melrivel.mobile.client.net.JsonDataApi;
import com.melrivel.mobile.client.ui.SettingActivity;
import com.melrivel.mobile.client.ui.time.WheelMain;
import com.melrivel.mobile.client.ui.time.WheelView;
import com.melrivel.mobile.client.util.InputValidationUtil;
import com.melrivel.mobile.client.util.TextFormatUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Input validation, text formatting, the time wheel's text and the order list's button per state. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void inputValidation() {
		// Phone numbers pass with +86, 0086 or 17951 before the 11 digits and with spaces or
		// dashes between groups; ten digits or an empty string fail.
		assertEquals(true, InputValidationUtil.validatePhoneNum("13800138000"));
		assertEquals(true, InputValidationUtil.validatePhoneNum("+86 138-0013-8000"));
		assertEquals(true, InputValidationUtil.validatePhoneNum("0086 13800138000"));
		assertEquals(true, InputValidationUtil.validatePhoneNum("17951 13800138000"));
		assertEquals(false, InputValidationUtil.validatePhoneNum("1380013800"));
		assertEquals(false, InputValidationUtil.validatePhoneNum(""));
		// An auth code must be exactly four digits, and a leading zero is allowed; five digits, a
		// letter or null fail.
		assertEquals(true, InputValidationUtil.validateAuthCode("0123"));
		assertEquals(false, InputValidationUtil.validateAuthCode("12345"));
		assertEquals(false, InputValidationUtil.validateAuthCode("12a4"));
		assertEquals(false, InputValidationUtil.validateAuthCode(null));
		// isNum takes a sign and a leading point but rejects a trailing point or a letter.
		assertEquals(true, InputValidationUtil.isNum("12") && InputValidationUtil.isNum("-1.5") && InputValidationUtil.isNum(".5"));
		assertEquals(false, InputValidationUtil.isNum("1.") || InputValidationUtil.isNum("1a"));
		assertEquals(true, InputValidationUtil.isNullOrBlank(null) && InputValidationUtil.isNullOrBlank(" \t"));
		assertEquals(false, InputValidationUtil.isNullOrBlank(" a "));
	}

	@Test
	public void textFormatting() {
		// Money gets thousands separators and always two decimals, so 0.05 stays 0.05.
		assertEquals("1,234,567.50", TextFormatUtils.moneyformat(1234567.5));
		assertEquals("0.05", TextFormatUtils.moneyformat(0.05));
		// An 18-character ID keeps its first four and last four characters with four stars
		// between; a 9-character one comes back unchanged, as does a 7-digit number below, while
		// 11 digits keep 3 and 4.
		assertEquals("1101****1234", TextFormatUtils.formatCertId("110101199001011234"));
		assertEquals("123456789", TextFormatUtils.formatCertId("123456789"));
		assertEquals("138****8000", TextFormatUtils.numberformat("13800138000"));
		assertEquals("1234567", TextFormatUtils.numberformat("1234567"));
		// formatDate returns only the day of month of a yyyy-MM-dd HH:mm:ss text, and an empty
		// string for empty input or any other format.
		assertEquals("05", TextFormatUtils.formatDate("2014-12-05 13:30:00"));
		assertEquals("", TextFormatUtils.formatDate(""));
		assertEquals("", TextFormatUtils.formatDate("12/05/2014"));
		// getStandardPhoneNum drops the +86, 0086 and 17951 prefixes and every separator, leaving
		// the bare 11 digits.
		assertEquals("13800138000", TextFormatUtils.getStandardPhoneNum("+86 138-0013 8000"));
		assertEquals("13800138000", TextFormatUtils.getStandardPhoneNum("0086-13800138000"));
		assertEquals("13800138000", TextFormatUtils.getStandardPhoneNum("1795113800138000"));
		assertEquals("13800138000", TextFormatUtils.getStandardPhoneNum("138 0013 8000"));
	}

	@Test
	public void wheelTimeText() {
		View picker = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.timepicker, null);
		WheelMain wheel = new WheelMain(picker);
		Calendar c = Calendar.getInstance();
		// called as FastOrder calls it
		wheel.initDateTimePicker(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 5);
		int hour = c.get(Calendar.HOUR_OF_DAY), today = c.get(Calendar.DATE);
		// Calendar months are zero-based, hence the +1; getTime gives month and day unpadded but
		// hour and minute as two digits, e.g. 2027-2-5 09:05.
		String prefix = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-";
		assertEquals(prefix + today + " " + two(hour) + ":05", wheel.getTime());
		WheelView hours = (WheelView) picker.findViewById(R.id.hour);
		hours.setCurrentItem(1);
		// today's hour items start at the current hour (cyclic, so item 1 is the current hour again at 23h)
		assertEquals(prefix + today + " " + two(hour + 1 % (24 - hour)) + ":05", wheel.getTime());
		// Skipped on the month's last day, where day item 1 would fall in the next month and today
		// + 1 would not be the expected text.
		if (today < c.getActualMaximum(Calendar.DATE)) {
			((WheelView) picker.findViewById(R.id.day)).setCurrentItem(1);
			// On a day after today the hour items start at 0, so item 7 reads 07 and minute item
			// 30 reads 30.
			hours.setCurrentItem(7);
			((WheelView) picker.findViewById(R.id.min)).setCurrentItem(30);
			assertEquals(prefix + (today + 1) + " 07:30", wheel.getTime());
		}
	}

	/**
	 * The wheels offer today and the 14 days after it, a month offered has days, and coming back
	 * to today's month gives its days again. A picker without time gives today's date.
	 */
	@Test
	public void wheelOffersTheFifteenDaysFromToday() throws Exception {
		Calendar c = Calendar.getInstance();
		// Set equality ignores order, so only which dates are offered counts.
		assertEquals(window(c), offered(new WheelMain(picker()), c));
		// as on 20 February 2027, whose 15 days reach into March
		c.set(2027, Calendar.FEBRUARY, 20);
		WheelMain february = new WheelMain(picker());
		// These private WheelMain fields are set by reflection so the wheel acts as on that day;
		// the values fit the 15-day window, since 20 to 28 February is 9 days and 6 more in March
		// make 15.
		Object[] today = { "START_YEAR", 2027, "END_YEAR", 2027, "START_MONTH", 2, "END_MONTH", 3, "CUREET_DAY", 20, "ADD_DAY", 6 };
		for (int i = 0; i < today.length; i += 2) {
			Field f = WheelMain.class.getDeclaredField((String) today[i]);
			f.setAccessible(true);
			f.set(february, today[i + 1]);
		}
		// offered calls initDateTimePicker again with c's date, now 2027-2-20, on top of the
		// fields set above.
		assertEquals(window(c), offered(february, c));

		c = Calendar.getInstance();
		// The false argument builds a picker without time, whose getTime must equal day(c) with no
		// time part.
		WheelMain dateOnly = new WheelMain(picker(), false);
		dateOnly.initDateTimePicker(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		assertEquals(day(c), dateOnly.getTime());
	}

	private static View picker() {
		return LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.timepicker, null);
	}

	/** The dates that the order forms' picker, opened on the given day, lets the user choose. */
	private static Set<String> offered(WheelMain wheel, Calendar today) {
		// Hour and minute are passed as 0 because only the date part is read below.
		wheel.initDateTimePicker(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE), 0, 0);
		View v = wheel.getView();
		WheelView years = (WheelView) v.findViewById(R.id.year), months = (WheelView) v.findViewById(R.id.month),
				days = (WheelView) v.findViewById(R.id.day);
		// first holds the days of today's month; out starts as a copy so later additions leave
		// first intact for the final comparison.
		Set<String> first = dates(wheel, days), out = new LinkedHashSet<String>(first);
		Calendar next = (Calendar) today.clone();
		// Moving to day 1 and then adding a month gives the month after today's; only its year and
		// month are read.
		next.set(Calendar.DATE, 1);
		next.add(Calendar.MONTH, 1);
		int y = item(years, next.get(Calendar.YEAR)), m = item(months, next.get(Calendar.MONTH) + 1);
		// When the wheels don't list that year or month, item returns -1 and only today's month is
		// checked.
		if (y >= 0 && m >= 0) {
			years.setCurrentItem(y);
			months.setCurrentItem(m);
			// A month that the wheel lists must offer at least one day.
			assertTrue("the next month has no days", days.getAdapter().getItemsCount() > 0);
			out.addAll(dates(wheel, days));
			// Item 0 of the year wheel is taken to be today's year; going back there and to
			// today's month must rebuild the same days as at first.
			years.setCurrentItem(0);
			months.setCurrentItem(item(months, today.get(Calendar.MONTH) + 1));
			assertEquals(first, dates(wheel, days));
		}
		return out;
	}

	private static Set<String> dates(WheelMain wheel, WheelView days) {
		Set<String> out = new LinkedHashSet<String>();
		// Each day item is selected in turn and the text before the space in getTime is kept; a
		// picker without time has no space, so its whole text is kept.
		for (int i = 0; i < days.getAdapter().getItemsCount(); i++) {
			days.setCurrentItem(i);
			out.add(wheel.getTime().split(" ")[0]);
		}
		return out;
	}

	private static int item(WheelView wheel, int value) {
		for (int i = 0; i < wheel.getAdapter().getItemsCount(); i++) {
			// Matches the value's decimal text, so month 3 matches the label 3; -1 is returned
			// when no item does.
			if (String.valueOf(value).equals(wheel.getAdapter().getItem(i))) {
				return i;
			}
		}
		return -1;
	}

	private static Set<String> window(Calendar today) {
		Set<String> out = new LinkedHashSet<String>();
		Calendar d = (Calendar) today.clone();
		// Fifteen dates counted from today inclusive: starting at 2027-2-20, the loop ends at
		// 2027-3-6.
		for (int i = 0; i < 15; i++, d.add(Calendar.DATE, 1)) {
			out.add(day(d));
		}
		return out;
	}

	private static String day(Calendar c) {
		// Year, month and day unpadded, the same form as getTime's date part, e.g. 2027-3-6.
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE);
	}

	@Test
	public void orderButtonPerState() throws Exception {
		// The activity only serves as the context for the adapter's views and strings.
		Activity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The seven orders cover state 1; state 2 with show_pay_btn 1 and 0; state 3 with the
		// other order type; state 10 with is_dian_ping 0 and 1; and state 20.
		List<OrderInfo> orders = JsonDataApi.jsonToList(new JSONArray("[" + order("N", 1, "日常打扫", "") + ","
				+ order("P", 2, "日常打扫", ",show_pay_btn:'1'") + "," + order("D", 2, "日常打扫", ",show_pay_btn:'0'") + ","
				+ order("S", 3, "包月保洁", "") + "," + order("C", 10, "日常打扫", ",is_dian_ping:'0'") + ","
				+ order("F", 10, "日常打扫", ",is_dian_ping:'1'") + "," + order("X", 20, "日常打扫", "") + "]"), OrderInfo.class);
		OrderInfosAdapter adapter = new OrderInfosAdapter(activity, orders);
		final List<String> calls = new ArrayList<String>();
		adapter.setListener(new OrderInfosAdapter.onOptionclickListener() {
			public void onCancel(OrderInfo order) {
				calls.add("cancel " + order.getOrder_code());
			}

			public void onPay(OrderInfo order) {
				calls.add("pay " + order.getOrder_code());
			}

			public void onComment(OrderInfo order) {
				calls.add("comment " + order.getOrder_code());
			}

			public void onClick(OrderInfo order) {
				calls.add("row " + order.getOrder_code());
			}
		});
		List<String> buttons = new ArrayList<String>();
		for (int i = 0; i < orders.size(); i++) {
			// A null convertView makes the adapter inflate a fresh row for every position.
			View row = adapter.getView(i, null, new FrameLayout(activity));
			Button button = (Button) row.findViewById(R.id.ordermgr_btn);
			// A disabled button is recorded with (off) and is not clicked, so it cannot add a
			// call.
			buttons.add(button.getText() + (button.isEnabled() ? "" : " (off)"));
			if (button.isEnabled()) {
				button.performClick();
			}
			row.performClick();
		}
		// Rows N to X in order must show the resource texts cancel, pay, pay_success off, cleaning
		// off, comment, finish off, and del.
		assertEquals(activity.getString(R.string.ordermanage_btn_cancel) + ", " + activity.getString(R.string.ordermanage_btn_pay) + ", "
				+ activity.getString(R.string.ordermanage_btn_pay_success) + " (off), " + activity.getString(R.string.ordermanage_btn_cleaning)
				+ " (off), " + activity.getString(R.string.ordermanage_btn_comment) + ", " + activity.getString(R.string.ordermanage_btn_finish)
				+ " (off), " + activity.getString(R.string.ordermanage_btn_del), join(buttons));
		// Only the enabled buttons and S's row tap reach the listener, in row order; state 20's
		// del button reports through onCancel.
		assertEquals("cancel N, pay P, row S, comment C, cancel X", join(calls));
	}

	private static String order(String code, int state, String type, String more) {
		// org.json accepts the single quotes and unquoted keys here; more starts with a comma so
		// that it appends extra fields.
		return "{order_code:'" + code + "',order_type:'" + type + "',order_state:'状态',order_state_code:" + state
				+ ",order_price:'80.00',img_url:'',order_start_time:'',order_end_time:''" + more + "}";
	}

	private static String two(int n) {
		// Zero-pads to two digits: 7 gives 07, while 15 stays 15.
		return n < 10 ? "0" + n : "" + n;
	}

	private static String join(List<String> parts) {
		// Strips the brackets from List.toString, so [a, b] becomes a, b.
		return parts.toString().replaceAll("^\\[|\\]$", "");
	}
}
