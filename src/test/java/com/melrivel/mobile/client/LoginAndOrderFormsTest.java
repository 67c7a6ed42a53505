/*
 * Robolectric tests for SMS-code login, the fast-order tab, the custom order, monthly cleaning and
 * the checks each form makes before sending. Each flow types into fields directly, clicks, and
 * then waits for toasts or server state. Afterwards it reads the stub server's private maps by
 * reflection to see what was stored. Screens started for a result go through open(), which saves
 * the pending request in the request field, and back(), which hands the child's result to its
 * caller. back() must therefore follow the open() it answers, with only one such request pending
 * at a time.
 */
package com.melrivel.mobile.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melrivel.mobile.client.common.EditContentActivity;
import com.melrivel.mobile.client.common.NotifyDatePickActivity;
import com.melrivel.mobile.client.common.WebViewActivity;
import com.melrivel.mobile.client.ui.AddressActivity;
import com.melrivel.mobile.client.ui.CustomActivity;
import com.melrivel.mobile.client.ui.CustomStepTwoActivity;
import com.melrivel.mobile.client.ui.LoginActivity;
import com.melrivel.mobile.client.ui.MainActivity;
import com.melrivel.mobile.client.ui.MonthlyClearActivity;
import com.melrivel.mobile.client.ui.base.BaseActivity;
import com.melrivel.mobile.client.ui.time.WheelView;
import com.melrivel.mobile.client.util.SharePreferenceUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Login by SMS code, the fast order tab, the custom order and monthly cleaning, and the forms' checks. */
public class LoginAndOrderFormsTest extends ServerTestBase {
	/**
	 * Fake device id given to the telephony service. Login must send it to the server and log it
	 * next to the mobile number.
	 */
	private static final String DEVICE = "860000000000001";
	/**
	 * Written by open() and read by back(); it holds only the latest request started for a result.
	 */
	private IntentForResult request;

	@Test
	public void loginBySmsCode() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId(DEVICE);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The countdown texts are what appear on the get-code button after it is clicked.
		type(a, R.id.login_id_et, MOBILE);
		// The countdown's one-second sleeps pass at once on Robolectric's clock: record each tick.
		final List<String> shown = new ArrayList<String>();
		((TextView) a.findViewById(R.id.login_get_btn)).addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				shown.add(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		a.findViewById(R.id.login_get_btn).performClick();
		waitToast("验证码已发送，请注意查收");
		// Waits for exactly 60 recorded texts: the 60-second label comes first, and the 60th entry
		// is the button's normal label restored.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shown.size() == 60;
			}
		});
		assertEquals("60秒后重新获取", shown.get(0));
		assertEquals("获取验证码", shown.get(59));
		// The stub keeps the code it sent per number and purpose. Appending "1" gives a wrong code
		// that must show the error toast, keep the screen open and leave the login state false.
		String code = server.lastCode(MOBILE, "login");
		type(a, R.id.login_pw_et, code + "1");
		a.findViewById(R.id.login_btn).performClick();
		waitToast("验证码错误");
		assertFalse(a.isFinishing());
		assertEquals(false, SharePreferenceUtils.readAccountInfo(a, "preferences_login_state"));
		type(a, R.id.login_pw_et, code);
		a.findViewById(R.id.login_btn).performClick();
		// Read by reflection from the running stub and always under the server's lock, the same
		// lock lastOrder() uses.
		final Map<String, JsonObject> users = field("users");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				synchronized (server) {
					// push_device_id is stored only after a successful login sends the device id.
					// The login assertions follow from this point.
					return users.get(MOBILE).has("push_device_id");
				}
			}
		});
		assertTrue(a.isFinishing());
		assertEquals(true, SharePreferenceUtils.readAccountInfo(a, "preferences_login_state"));
		assertEquals(MOBILE, SharePreferenceUtils.readAccountInfo(a, "preferences_user_mobile"));
		// The first message logged under the tag "result" is the mobile number and the device id
		// joined by an underscore.
		assertEquals(MOBILE + "_" + DEVICE, ShadowLog.getLogsForTag("result").get(0).msg);
		assertEquals(DEVICE, users.get(MOBILE).get("push_device_id").getAsString());
	}

	@Test
	public void fastOrderTab() throws Exception {
		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tab 2 is the fast-order form. The idle lets its views finish setting up before they are
		// clicked.
		main.changeTab(2);
		shadowOf(main.getMainLooper()).idle();
		main.findViewById(R.id.fastorder_time_tv).performClick();
		AlertDialog wheels = (AlertDialog) ShadowDialog.getLatestDialog();
		((WheelView) wheels.findViewById(R.id.day)).setCurrentItem(2);
		((WheelView) wheels.findViewById(R.id.hour)).setCurrentItem(3);
		// Builds the expected label from what each wheel shows: year, month and day unpadded, hour
		// and minute zero-padded. For example, 2030, 1, 2, 9 and 0 give "2030-1-2 09:00".
		String time = String.format("%s-%s-%s %02d:%02d", shown(wheels, R.id.year), shown(wheels, R.id.month),
				shown(wheels, R.id.day), Integer.parseInt(shown(wheels, R.id.hour)), Integer.parseInt(shown(wheels, R.id.min)));
		wheels.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(main.getMainLooper()).idle();
		assertEquals(time, text(main, R.id.fastorder_time_tv));

		AddressActivity pick = open(main, R.id.fastorder_address_tv, AddressActivity.class);
		// Waits for 6 items in the address list, then lays out its children so that child 2 exists
		// to be read and clicked.
		final ListView rows = ((PullToRefreshListView) pick.findViewById(R.id.address_add_lv)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getAdapter() != null && rows.getCount() == 6;
			}
		});
		shadowOf(rows).populateItems();
		String address = texts(rows.getChildAt(2)).get(0);
		// The row view is the child at position 2 and the id is 0. The chosen address is the row's
		// first text and must end up in the address field after back().
		rows.performItemClick(rows.getChildAt(2), 2, 0);
		back(main, pick);
		assertEquals(address, text(main, R.id.fastorder_address_tv));

		EditContentActivity edit = open(main, R.id.fastorder_remark_tv, EditContentActivity.class);
		type(edit, R.id.edit_content_et, "带上吸尘器");
		edit.findViewById(R.id.edit_content_btn).performClick();
		back(main, edit);
		assertEquals("带上吸尘器", text(main, R.id.fastorder_remark_tv));
		// Editing the form fields must send no MESSAGE_ACTION broadcast.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			assertFalse(BaseActivity.MESSAGE_ACTION.equals(sent.getAction()));
		}

		// Submitting shows the success toast and sends the user back to the orders tab. The stored
		// order must keep the fields exactly as chosen.
		main.findViewById(R.id.fastorder_sure_btn).performClick();
		waitToast("订单提交成功，我们会尽快为您安排阿姨");
		assertBackToOrders(main);
		JsonObject order = lastOrder();
		assertEquals("fast", order.get("kind").getAsString());
		assertEquals(address, order.get("user_address").getAsString());
		assertEquals("带上吸尘器", order.get("user_remarks").getAsString());
		// Converts the label to the server's form, so "2030-1-2 09:00" must be stored as
		// "2030-01-02 09:00:00".
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new SimpleDateFormat("yyyy-M-d HH:mm").parse(time)),
				order.get("order_time").getAsString());
	}

	@Test
	public void customOrder() throws Exception {
		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.home_custom_bt).performClick();
		CustomActivity custom = next(main, CustomActivity.class);
		final ListView list = (ListView) custom.findViewById(R.id.custom_order_list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		// Lays out the rows so that getChildAt works: there are 5 service types, and row 1 is the
		// one the test picks.
		shadowOf(list).populateItems();
		assertEquals(5, list.getCount());
		assertEquals("空调清洗", texts(list.getChildAt(1)).get(0));
		// Submitting before any type is chosen must only show a toast.
		custom.findViewById(R.id.custom_sure_btn).performClick();
		assertEquals("请选择一种服务类型", ShadowToast.getTextOfLatestToast());
		list.getChildAt(1).findViewById(R.id.custom_rb).performClick();
		// the unchecked row of another type, recycled for the chosen one, keeps the choice
		list.getAdapter().getView(1, list.getChildAt(2), list);
		custom.findViewById(R.id.custom_sure_btn).performClick();
		CustomStepTwoActivity two = next(custom, CustomStepTwoActivity.class);
		// Row 1's type id travels in the intent to step two.
		assertEquals("S2014102500002", two.getIntent().getStringExtra(CustomStepTwoActivity.PARAMS_CUSTOM_TYPE));

		// The info link opens that type's page under the stub server's base URL.
		two.findViewById(R.id.custom_step2_info_tv).performClick();
		Intent web = shadowOf(two).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(server.baseUrl() + "page/aircondition.html", web.getStringExtra(WebViewActivity.PARAM_LINK));

		// Time and address are set as text, bypassing their pickers.
		type(two, R.id.custom_step2_time_tv, "2030-1-2 09:00");
		type(two, R.id.custom_step2_address_tv, "浙江省杭州市西湖区文三路100号3幢502室");
		two.findViewById(R.id.custom_step2_sure_btn).performClick();
		waitToast("订单提交成功，我们会尽快为您安排阿姨");
		assertBackToOrders(two);
		assertTrue(two.isFinishing());
		// The order is stored with the label of the type chosen in row 1.
		assertEquals("空调清洗", lastOrder().get("order_type").getAsString());
	}

	@Test
	public void monthlyCleaning() throws Exception {
		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.home_clear_monthly_bt).performClick();
		final MonthlyClearActivity month = next(main, MonthlyClearActivity.class);
		// The house type arrives from the server; its first option comes with a fee of 300 per
		// month.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(month, R.id.monthly_clear_housetype_tv).equals("一室一厅");
			}
		});
		assertEquals("费用：300元/月", text(month, R.id.monthly_clear_fee_tv));

		NotifyDatePickActivity pick = open(month, R.id.monthly_clear_housetype_tv, NotifyDatePickActivity.class);
		// The picker is given the four house types in server order, so list child 2 is the third
		// one, which must raise the fee to 600.
		assertArrayEquals(new String[] { "一室一厅", "两室一厅", "三室两厅", "别墅" },
				pick.getIntent().getStringArrayExtra("param_option_array"));
		ListView list = (ListView) pick.findViewById(R.id.date_pick_list);
		shadowOf(list).populateItems();
		list.getChildAt(2).findViewById(android.R.id.text1).performClick();
		back(month, pick);
		assertEquals("三室两厅", text(month, R.id.monthly_clear_housetype_tv));
		assertEquals("费用：600元/月", text(month, R.id.monthly_clear_fee_tv));

		type(month, R.id.monthly_clear_time_tv, "2030-1-2 09:00");
		type(month, R.id.monthly_clear_address_tv, "江苏省南京市鼓楼区中山路1号1201室");
		month.findViewById(R.id.monthly_clear_sure_btn).performClick();
		waitToast("订单提交成功，我们会尽快为您安排阿姨");
		assertBackToOrders(month);
		assertTrue(month.isFinishing());
		JsonObject order = lastOrder();
		assertEquals("包月保洁", order.get("order_type").getAsString());
		// The price is stored with two decimals, matching the fee of the chosen house type.
		assertEquals("600.00", order.get("order_price").getAsString());
	}

	/** The reload button shows the first house type again, and that is the one ordered. */
	@Test
	public void monthlyReloadOrdersTheFirstHouseType() throws Exception {
		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.home_clear_monthly_bt).performClick();
		MonthlyClearActivity month = next(main, MonthlyClearActivity.class);
		waitText(month, R.id.monthly_clear_housetype_tv, "一室一厅");
		NotifyDatePickActivity pick = open(month, R.id.monthly_clear_housetype_tv, NotifyDatePickActivity.class);
		ListView list = (ListView) pick.findViewById(R.id.date_pick_list);
		shadowOf(list).populateItems();
		// Child 3 is the last option. The reload button must then restore the first option, and
		// that option's price of 300.00 is what gets ordered.
		list.getChildAt(3).findViewById(android.R.id.text1).performClick();
		back(month, pick);
		assertEquals("别墅", text(month, R.id.monthly_clear_housetype_tv));
		month.findViewById(R.id.ibtn_actionbar_right).performClick();
		waitText(month, R.id.monthly_clear_housetype_tv, "一室一厅");
		type(month, R.id.monthly_clear_time_tv, "2030-1-2 09:00");
		type(month, R.id.monthly_clear_address_tv, "江苏省南京市鼓楼区中山路1号1201室");
		month.findViewById(R.id.monthly_clear_sure_btn).performClick();
		waitToast("订单提交成功，我们会尽快为您安排阿姨");
		assertEquals("300.00", lastOrder().get("order_price").getAsString());
	}

	/** Each check in its order, one harmless mistake at a time; nothing reaches the server. */
	@Test
	public void formChecksInOrder() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// expected[i] is the toast for numbers[i]: a blank number, then a 10-digit number that is
		// one digit short.
		String[] expected = { "请输入手机号码", "请输入正确的手机号码" };
		String[] numbers = { " ", "1380013800" };
		for (int i = 0; i < numbers.length; i++) {
			type(a, R.id.login_id_et, numbers[i]);
			a.findViewById(R.id.login_get_btn).performClick();
			assertEquals(expected[i], ShadowToast.getTextOfLatestToast());
		}
		type(a, R.id.login_id_et, MOBILE);
		// A valid number with an empty code must be stopped before any request is sent.
		a.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.changeTab(2);
		shadowOf(main.getMainLooper()).idle();
		// Logged out, submitting shows a login prompt and starts LoginActivity.
		main.findViewById(R.id.fastorder_sure_btn).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		login();
		main.findViewById(R.id.fastorder_sure_btn).performClick();
		// Logged in, the form checks the time first and then the address, one missing field at a
		// time.
		assertEquals("请选择上门时间", ShadowToast.getTextOfLatestToast());
		type(main, R.id.fastorder_time_tv, "2030-1-2 09:00");
		main.findViewById(R.id.fastorder_sure_btn).performClick();
		assertEquals("请选择服务地址", ShadowToast.getTextOfLatestToast());
		// Drains any posted work before confirming that no login code was sent and that the order
		// count is still 11.
		shadowOf(main.getMainLooper()).idle();
		assertEquals(null, server.lastCode(MOBILE, "login"));
		assertEquals(11, this.<JsonObject>field("orders").size());
	}

	/**
	 * Sets the text directly, skipping the pickers and dialogs the field would normally open.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The number that a wheel of the time picker shows. */
	private static String shown(AlertDialog d, int id) {
		WheelView wheel = (WheelView) d.findViewById(id);
		return wheel.getAdapter().getItem(wheel.getCurrentItem());
	}

	private static void waitText(final Activity a, final int id, final String text) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(a, id).equals(text);
			}
		});
	}

	private static void waitToast(final String text) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Taps the field and opens the screen it starts for a result. */
	private <T extends Activity> T open(Activity from, int id, Class<T> cls) {
		from.findViewById(id).performClick();
		request = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(cls.getName(), request.intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, request.intent).setup().get();
	}

	/** Hands the finished screen's result back to the screen that asked for it. */
	private void back(Activity from, Activity child) {
		// The child must already be finishing, and its result code and data are delivered to from
		// for the saved request's intent.
		assertTrue(child.isFinishing());
		shadowOf(from).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static void assertBackToOrders(Activity from) {
		// Consumes the next launched intent. A MainActivity launch with PRAMS_TYPE 1 means the
		// orders tab; the default of -1 makes a missing extra fail.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(1, it.getIntExtra(MainActivity.PRAMS_TYPE, -1));
	}

	/**
	 * Copies the orders under the server's lock and returns the last one in the map's iteration
	 * order; an empty map throws.
	 */
	private JsonObject lastOrder() throws Exception {
		synchronized (server) {
			List<JsonObject> all = new ArrayList<JsonObject>(this.<JsonObject>field("orders").values());
			return all.get(all.size() - 1);
		}
	}

	/** A map of the stub server's state. */
	@SuppressWarnings("unchecked")
	private <V> Map<String, V> field(String name) throws Exception {
		// getDeclaredField finds only fields declared by the server's own class, and a wrong name
		// throws NoSuchFieldException. The cast is unchecked, so a wrong V only fails where a
		// value is used.
		Field f = server.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (Map<String, V>) f.get(server);
	}
}
