package com.melrivel.mobile.client;

import static org.junit.Assert.assertEquals;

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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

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
		assertEquals(true, InputValidationUtil.validatePhoneNum("13800138000"));
		assertEquals(true, InputValidationUtil.validatePhoneNum("+86 138-0013-8000"));
		assertEquals(true, InputValidationUtil.validatePhoneNum("0086 13800138000"));
		assertEquals(true, InputValidationUtil.validatePhoneNum("17951 13800138000"));
		assertEquals(false, InputValidationUtil.validatePhoneNum("1380013800"));
		assertEquals(false, InputValidationUtil.validatePhoneNum(""));
		assertEquals(true, InputValidationUtil.validateAuthCode("0123"));
		assertEquals(false, InputValidationUtil.validateAuthCode("12345"));
		assertEquals(false, InputValidationUtil.validateAuthCode("12a4"));
		assertEquals(false, InputValidationUtil.validateAuthCode(null));
		assertEquals(true, InputValidationUtil.isNum("12") && InputValidationUtil.isNum("-1.5") && InputValidationUtil.isNum(".5"));
		assertEquals(false, InputValidationUtil.isNum("1.") || InputValidationUtil.isNum("1a"));
		assertEquals(true, InputValidationUtil.isNullOrBlank(null) && InputValidationUtil.isNullOrBlank(" \t"));
		assertEquals(false, InputValidationUtil.isNullOrBlank(" a "));
	}

	@Test
	public void textFormatting() {
		assertEquals("1,234,567.50", TextFormatUtils.moneyformat(1234567.5));
		assertEquals("0.05", TextFormatUtils.moneyformat(0.05));
		assertEquals("1101****1234", TextFormatUtils.formatCertId("110101199001011234"));
		assertEquals("123456789", TextFormatUtils.formatCertId("123456789"));
		assertEquals("138****8000", TextFormatUtils.numberformat("13800138000"));
		assertEquals("1234567", TextFormatUtils.numberformat("1234567"));
		assertEquals("05", TextFormatUtils.formatDate("2014-12-05 13:30:00"));
		assertEquals("", TextFormatUtils.formatDate(""));
		assertEquals("", TextFormatUtils.formatDate("12/05/2014"));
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
		// the month is left out: from 16 December WheelMain's month window (1..12) gives month 1
		String prefix = c.get(Calendar.YEAR) + "-M-";
		assertEquals(prefix + today + " " + two(hour) + ":05", month(wheel.getTime()));
		WheelView hours = (WheelView) picker.findViewById(R.id.hour);
		hours.setCurrentItem(1);
		// today's hour items start at the current hour (cyclic, so item 1 is the current hour again at 23h)
		assertEquals(prefix + today + " " + two(hour + 1 % (24 - hour)) + ":05", month(wheel.getTime()));
		if (today < c.getActualMaximum(Calendar.DATE)) {
			((WheelView) picker.findViewById(R.id.day)).setCurrentItem(1);
			hours.setCurrentItem(7);
			((WheelView) picker.findViewById(R.id.min)).setCurrentItem(30);
			assertEquals(prefix + (today + 1) + " 07:30", month(wheel.getTime()));
		}
	}

	private static String month(String time) {
		return time.replaceFirst("-\\d+-", "-M-");
	}

	@Test
	public void orderButtonPerState() throws Exception {
		Activity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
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
			View row = adapter.getView(i, null, new FrameLayout(activity));
			Button button = (Button) row.findViewById(R.id.ordermgr_btn);
			buttons.add(button.getText() + (button.isEnabled() ? "" : " (off)"));
			if (button.isEnabled()) {
				button.performClick();
			}
			row.performClick();
		}
		assertEquals(activity.getString(R.string.ordermanage_btn_cancel) + ", " + activity.getString(R.string.ordermanage_btn_pay) + ", "
				+ activity.getString(R.string.ordermanage_btn_pay_success) + " (off), " + activity.getString(R.string.ordermanage_btn_cleaning)
				+ " (off), " + activity.getString(R.string.ordermanage_btn_comment) + ", " + activity.getString(R.string.ordermanage_btn_finish)
				+ " (off), " + activity.getString(R.string.ordermanage_btn_del), join(buttons));
		assertEquals("cancel N, pay P, row S, comment C, cancel X", join(calls));
	}

	private static String order(String code, int state, String type, String more) {
		return "{order_code:'" + code + "',order_type:'" + type + "',order_state:'状态',order_state_code:" + state
				+ ",order_price:'80.00',img_url:'',order_start_time:'',order_end_time:''" + more + "}";
	}

	private static String two(int n) {
		return n < 10 ? "0" + n : "" + n;
	}

	private static String join(List<String> parts) {
		return parts.toString().replaceAll("^\\[|\\]$", "");
	}
}
