/*
 * Drives the main shell after a first login. Its slide menu is opened with the home action, and a
 * row tap must both swap the fragment in content_frame and close the menu. The position extra
 * opens a screen directly, and the Back key returns to Orders, closes an open menu, or asks to log
 * out. SCREENS ties each menu row to the fragment class the content frame should then hold.
 */
package com.zenvoto.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ListView;

import com.koops.rmeng.customer.R;
import com.zenvoto.HostedTest;
import com.zenvoto.orders.AboutFragment;
import com.zenvoto.orders.ContactFragment;
import com.zenvoto.orders.HistoryFragment;
import com.zenvoto.orders.LogoutFragment;
import com.zenvoto.orders.OrderListFragment;
import com.zenvoto.orders.ProfileFragment;
import com.zenvoto.orders.SyncFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 6 and 7: the main shell's slide menu, its `position` extra, and the Back key. */
public class MainShellTest extends HostedTest {

	/** Slide-menu rows 0..5 in order: Orders, Messages, News, Reports, Change Password, Settings. */
	static final Class<?>[] SCREENS = { OrderListFragment.class, ProfileFragment.class, SyncFragment.class,
			HistoryFragment.class, AboutFragment.class, LogoutFragment.class };

	/**
	 * Every check tells the shown screen by the class of this fragment.
	 */
	static Fragment screen(FragmentChangeActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Opens the menu with the home icon and taps its row. */
	static void pick(FragmentChangeActivity main, int row) {
		// The home action toggles the sliding menu.
		shadowOf(main).clickMenuItem(android.R.id.home);
		waitFor(() -> main.getSlidingMenu().isMenuShowing());
		ListView menu = (ListView) main.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
		// getChildAt counts only rows laid out on screen, so this relies on all six menu rows
		// being visible at once.
		menu.performItemClick(menu.getChildAt(row), row, row);
		waitFor(() -> SCREENS[row].isInstance(screen(main)));
		assertFalse(main.getSlidingMenu().isMenuShowing());
	}

	static void back(FragmentChangeActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Always true, so this only idles the main looper once, letting the work posted by the key
		// event run.
		waitFor(() -> true);
	}

	static AlertDialog logoutQuestion() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Do you want to Logout?", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void slideMenuButtonsAndPositionExtraOpenEachScreen() {
		FragmentChangeActivity main = loginFirstTime();
		shadowOf(main).clickMenuItem(android.R.id.home);
		shadowOf(main).clickMenuItem(android.R.id.home);
		// Two presses open the menu and close it again.
		assertFalse(main.getSlidingMenu().isMenuShowing());
		// Goes from the last row to the first, so the loop ends back on Orders.
		for (int row = SCREENS.length - 1; row >= 0; row--)
			pick(main, row);

		main.findViewById(R.id.buttonContact).performClick();
		waitFor(() -> screen(main) instanceof ContactFragment);

		// Positions 1 to 5 are each opened in a fresh activity by the extra alone, without the
		// menu.
		for (int position = 1; position < SCREENS.length; position++) {
			Intent intent = new Intent(app(), FragmentChangeActivity.class)
					.putExtra("position", position);
			FragmentChangeActivity opened = Robolectric.buildActivity(FragmentChangeActivity.class, intent).setup().get();
			assertTrue(SCREENS[position].isInstance(screen(opened)));
		}
	}

	@Test
	public void backReturnsToOrdersWhereYesLogsOut() {
		FragmentChangeActivity main = loginFirstTime();
		pick(main, 3);
		// Kept so that assertSame can show that Back from another screen only went to Orders and
		// raised no new dialog.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		back(main);
		assertTrue(screen(main) instanceof OrderListFragment);
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

		// A second Back, now on Orders, asks whether to log out, and Yes finishes the activity.
		back(main);
		logoutQuestion().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(main::isFinishing);
	}

	@Test
	public void backFirstClosesAnOpenMenuAndNoStaysOnOrders() {
		FragmentChangeActivity main = loginFirstTime();
		shadowOf(main).clickMenuItem(android.R.id.home);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// With the menu open, Back only closes it and raises no dialog.
		back(main);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

		back(main);
		AlertDialog question = logoutQuestion();
		// No keeps the activity running on Orders.
		question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !question.isShowing());
		assertFalse(main.isFinishing());
		assertTrue(screen(main) instanceof OrderListFragment);
	}
}
