/*
 * Walks at most five screens. Each screen is built from the intent its predecessor started, then
 * run on the main looper for 600 ms, settled until its texts hold still, and printed. The walk
 * stops as soon as a screen starts nothing. The guide is the only screen the walk acts on.
 */
package com.melrivel.mobile.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.melrivel.mobile.client.ui.GuideActivity;
import com.melrivel.mobile.client.ui.LoadingActivity;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app from its launcher activity under Robolectric (its host here) against a stub
 * server, follows the screens it opens and prints each one with its visible texts. On the first
 * run's guide it taps the guide's button, as a user would. Run it with the README's start command.
 */
public class AppLauncher extends ServerTestBase {

	@Test
	public void launch() {
		// The same action and category the launcher sends, so the loading screen sees an ordinary
		// start.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity screen = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
		// The cap of five keeps screens that keep starting each other from looping forever.
		for (int i = 0; i < 5 && screen != null; i++) {
			final Activity current = screen;
			// Runs work posted with a delay of up to 600 ms, so a screen that moves on after a
			// pause has done so before it is read.
			ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
			settle(current);
			print(current);
			if (current instanceof GuideActivity) {
				System.out.println("(swiping to the guide's last page and tapping its button)");
				((ViewPager) current.findViewById(R.id.guide_vp)).setCurrentItem(3);
				ShadowLooper.idleMainLooper();
				current.findViewById(R.id.guide_bt).performClick();
			}
			// getNextStartedActivity takes the intent, so each start is followed only once.
			Intent it = shadowOf(current).getNextStartedActivity();
			// Building from the intent itself passes its extras on to the next screen.
			screen = it == null ? null : Robolectric.buildActivity(classOf(it), it).setup().get();
		}
	}

	/** Lets the server's answers arrive until the screen's texts stop changing. */
	private static void settle(final Activity activity) {
		// One-element arrays let the anonymous Callable update the last text and the run count
		// between polls.
		final String[] last = { "" };
		final int[] same = { 0 };
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				String now = texts(activity.getWindow().getDecorView()).toString();
				// Counts equal reads in a row; any change resets the count to zero, so ten
				// unchanged polls are needed to stop.
				same[0] = now.equals(last[0]) ? same[0] + 1 : 0;
				last[0] = now;
				return same[0] >= 10;
			}
		});
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		List<String> texts = texts(activity.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a dialog still showing is printed, so an earlier dismissed dialog adds nothing.
		if (dialog != null && dialog.isShowing()) {
			texts.addAll(texts(dialog.getWindow().getDecorView()));
		}
		for (String text : texts) {
			System.out.println("   " + text);
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent it) {
		try {
			// Needs an explicit intent with a component; a missing class becomes an
			// IllegalStateException.
			return (Class<? extends Activity>) Class.forName(it.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
