package com.melrivel.mobile.client;

import static com.melrivel.mobile.client.AddressTest.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melrivel.mobile.client.common.EditContentActivity;
import com.melrivel.mobile.client.ui.AccountDetailsActivity;
import com.melrivel.mobile.client.ui.AddressActivity;
import com.melrivel.mobile.client.ui.GiftActivity;
import com.melrivel.mobile.client.ui.LoginActivity;
import com.melrivel.mobile.client.ui.MainActivity;
import com.melrivel.mobile.client.ui.SettingActivity;
import com.melrivel.mobile.client.util.CommonUtil;
import com.melrivel.mobile.client.util.SharePreferenceUtils;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The account tab, logged out and logged in, and the screens its rows open. */
public class AccountTest extends ServerTestBase {

	// ---- logged out ----

	@Test
	public void loggedOutAccountRowsAskToLogIn() {
		MainActivity main = accountTab();
		for (int row = 0; row < 3; row++) {
			tap(main, R.id.account_center_notlogin_list, row);
			assertEquals("账户未登录，请先去登录", ShadowToast.getTextOfLatestToast());
			next(main, LoginActivity.class);
		}
	}

	@Test
	public void loggedOutFeedbackAndSettingsRows() {
		MainActivity main = accountTab();
		tap(main, R.id.account_center_notlogin_list, 4);
		EditContentActivity edit = next(main, EditContentActivity.class);
		assertTrue(texts(edit.getWindow().getDecorView()).contains("意见反馈"));
		tap(main, R.id.account_center_notlogin_list, 5);
		next(main, SettingActivity.class);
	}

	// ---- logged in: account details ----

	@Test
	public void detailsShowCenterInfoAndFirstBalancePage() {
		final AccountDetailsActivity d = details();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "VIP880001".equals(text(d, R.id.account_details_userinfo));
			}
		});
		assertEquals("余额\n500.00", text(d, R.id.account_details_balance_rb));
		assertEquals("积分\n260", text(d, R.id.account_details_intergral_rb));
		waitForRows(list(d, R.id.balance_list), 10);
	}

	@Test
	public void scoreTabLoadsScoreLog() {
		AccountDetailsActivity d = details();
		d.findViewById(R.id.account_details_intergral_rb).performClick();
		ListView scores = list(d, R.id.integral_list);
		waitForRows(scores, 4);
		assertTrue(texts(laidOut(scores)).contains("注册赠送"));
	}

	/** The footer appends page 2 of the balance log, not page 1 again. */
	@Test
	public void balanceFooterAppendsSecondPage() {
		AccountDetailsActivity d = details();
		final ListView balance = list(d, R.id.balance_list);
		waitForRows(balance, 10);
		((View) laidOut(balance).findViewById(R.id.ask_for_more).getParent()).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rowCount(balance) != 10;
			}
		});
		assertEquals(12, rowCount(balance));
		assertTrue(texts(laidOut(balance)).contains("新用户奖励"));
	}

	/** A failed pull stops spinning, and a failed page loads on the next footer tap. */
	@Test
	public void failedBalanceLoadsStopSpinningAndComeBack() {
		AccountDetailsActivity d = details();
		PullToRefreshListView ptr = (PullToRefreshListView) d.findViewById(R.id.balance_list);
		ListView balance = ptr.getRefreshableView();
		waitForRows(balance, 10);
		failPullAndPage(ptr, (View) laidOut(balance).findViewById(R.id.ask_for_more).getParent());
		waitForRows(balance, 12);
	}

	@Test
	public void logoutClearsLoginAndOpensAccountTab() {
		AccountDetailsActivity d = details();
		d.findViewById(R.id.btn_actionbar_right).performClick();
		assertEquals(false, SharePreferenceUtils.readAccountInfo(RuntimeEnvironment.getApplication(), "preferences_login_state"));
		assertEquals("", SharePreferenceUtils.readAccountInfo(RuntimeEnvironment.getApplication(), "preferences_user_mobile"));
		Intent it = shadowOf(d).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(4, it.getIntExtra(MainActivity.PRAMS_TYPE, -1));
		assertTrue(d.isFinishing());
	}

	// ---- logged in: the other rows ----

	@Test
	public void addressRowOpensManageMode() {
		MainActivity main = loggedInTab();
		tap(main, R.id.account_center_list, 1);
		AddressActivity a = next(main, AddressActivity.class);
		assertTrue(texts(a.getWindow().getDecorView()).contains("地址管理"));
	}

	@Test
	public void giftCardNeedsNumberThenPassword() {
		GiftActivity g = gift();
		g.findViewById(R.id.gift_sure_btn).performClick();
		assertEquals("请输入礼品卡卡号", ShadowToast.getTextOfLatestToast());
		((EditText) g.findViewById(R.id.gift_id_et)).setText("8800000001");
		g.findViewById(R.id.gift_sure_btn).performClick();
		assertEquals("请输入礼品卡密码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void giftCardBindRaisesBalance() {
		GiftActivity g = gift();
		((EditText) g.findViewById(R.id.gift_id_et)).setText("8800000001");
		((EditText) g.findViewById(R.id.gift_pw_et)).setText("123456");
		g.findViewById(R.id.gift_sure_btn).performClick();
		waitForToast("绑定成功，余额增加100.00元");
		final AccountDetailsActivity d = details();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "余额\n600.00".equals(text(d, R.id.account_details_balance_rb));
			}
		});
	}

	@Test
	public void giftHistoryTabLoadsPayLog() {
		GiftActivity g = gift();
		g.findViewById(R.id.gift_history_rb).performClick();
		ListView history = list(g, R.id.gift_list);
		waitForRows(history, 3);
		assertTrue(texts(laidOut(history)).contains("在线充值"));
	}

	/** With 11 top-ups the history has two pages; a failed second page loads on the next footer tap. */
	@Test
	public void failedHistoryPageLoadsOnTheNextTap() throws Exception {
		for (int i = 0; i < 8; i++) {
			String code = new JSONObject(api(server, "create_cash_order_code?cash_money=10")).getJSONObject("data")
					.getString("cash_order_code");
			server.markPaid(code);
			api(server, "user_add_cash?cash_order_code=" + code);
		}
		GiftActivity g = gift();
		g.findViewById(R.id.gift_history_rb).performClick();
		ListView history = list(g, R.id.gift_list);
		waitForRows(history, 10);
		View footer = (View) laidOut(history).findViewById(R.id.ask_for_more).getParent();
		String url = cutNetwork();
		footer.performClick();
		settle();
		CommonUtil.SERVER_URL = url;
		footer.performClick();
		waitForRows(history, 11);
	}

	@Test
	public void shareRowToastsComingSoon() {
		MainActivity main = loggedInTab();
		tap(main, R.id.account_center_list, 3);
		assertEquals("分享功能正在接入中", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void feedbackIsSubmittedToServer() {
		MainActivity main = loggedInTab();
		tap(main, R.id.account_center_list, 4);
		EditContentActivity edit = next(main, EditContentActivity.class);
		((EditText) edit.findViewById(R.id.edit_content_et)).setText("阿姨很准时");
		edit.findViewById(R.id.edit_content_btn).performClick();
		waitForToast("提交成功，感谢您的宝贵意见");
		assertTrue(server.log().contains("[stub] feedback from " + MOBILE + ": 阿姨很准时"));
		assertTrue(edit.isFinishing());
	}

	@Test
	public void settingsRowOpensSettings() {
		MainActivity main = loggedInTab();
		tap(main, R.id.account_center_list, 5);
		next(main, SettingActivity.class);
	}

	// ---- helpers ----

	private static MainActivity accountTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.changeTab(MainActivity.CODE_TYPE_ACCOUNT);
		ShadowLooper.idleMainLooper();
		return main;
	}

	private static MainActivity loggedInTab() {
		login();
		return accountTab();
	}

	private static AccountDetailsActivity details() {
		MainActivity main = loggedInTab();
		tap(main, R.id.account_center_list, 0);
		return next(main, AccountDetailsActivity.class);
	}

	private static GiftActivity gift() {
		MainActivity main = loggedInTab();
		tap(main, R.id.account_center_list, 2);
		return next(main, GiftActivity.class);
	}

	private static void tap(Activity a, int listId, int row) {
		((ListView) a.findViewById(listId)).performItemClick(null, row, row);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** Data rows, without the pull-to-refresh header and the footers. */
	private static int rowCount(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Lays the list out tall enough that every row is a child view. */
	private static ListView laidOut(ListView lv) {
		lv.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		return lv;
	}

	private static void waitForRows(final ListView lv, final int rows) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rowCount(lv) == rows;
			}
		});
	}

	private static void waitForToast(final String text) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
