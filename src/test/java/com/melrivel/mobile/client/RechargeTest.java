/*
 * Drives a recharge against the stub server, from the account details screen through
 * RechargeRootActivity and back. The test finds the order that the app asked the stub to charge by
 * reading the server log, and marks that order paid on the stub. It then checks that the payment
 * screen finishes with RESULT_OK and that the balance shown on the details screen rises by the
 * amount entered.
 */
package com.melrivel.mobile.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.melrivel.mobile.client.ui.AccountDetailsActivity;
import com.melrivel.mobile.client.ui.RechargeRootActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Recharge from the account details, paid only once the payment service says so. */
public class RechargeTest extends ServerTestBase {

	/**
	 * Builds a waitFor condition that becomes true once the view's text contains the given text;
	 * contains rather than equals lets any label text around the value still match.
	 */
	private static Callable<Boolean> shows(final TextView view, final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getText().toString().contains(text);
			}
		};
	}

	/** The recharge order the payment service was last asked to charge. */
	private String requestedPayment() {
		String head = "[stub] payment requested for ", code = null;
		for (String line : server.log()) {
			if (line.startsWith(head)) {
				// Keeps the text between the head and the next colon. A later matching line
				// overwrites an earlier one, so the last request wins, and null comes back when
				// none was logged.
				code = line.substring(head.length(), line.indexOf(':', head.length()));
			}
		}
		return code;
	}

	@Test
	public void rechargeStaysOpenWhileUnpaidThenReturnsOkAndTheBalanceRises() {
		login();
		AccountDetailsActivity details = Robolectric.buildActivity(AccountDetailsActivity.class).setup().get();
		TextView balance = (TextView) details.findViewById(R.id.account_details_balance_rb);
		waitFor(shows(balance, "500.00"));
		details.findViewById(R.id.account_details_recharge).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(details).getNextStartedActivityForResult();
		// The payment screen is built from the very intent that details started, and receiveResult
		// later hands that same intent back so details can match the result to its request.
		final RechargeRootActivity pay = Robolectric.buildActivity(RechargeRootActivity.class, asked.intent).setup().get();
		pay.findViewById(R.id.recharge_btn).performClick();
		assertEquals(pay.getString(R.string.recharge_empty_money), ShadowToast.getTextOfLatestToast());

		((EditText) pay.findViewById(R.id.recharge_money_et)).setText("50");
		pay.findViewById(R.id.recharge_btn).performClick();
		waitFor(shows((TextView) pay.findViewById(R.id.recharge_result_tv), "支付未完成"));
		// While the order is unpaid, the tap only shows the result text and leaves the screen
		// open.
		assertFalse(pay.isFinishing());

		assertTrue(server.markPaid(requestedPayment()));
		pay.findViewById(R.id.recharge_btn).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pay.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		shadowOf(details).receiveResult(asked.intent, Activity.RESULT_OK, null);
		// 500.00 plus the 50 entered gives 550.00.
		waitFor(shows(balance, "550.00"));
	}
}
