/*
 * Checks the receiving sync from the app's side: a test changes data through the server's
 * company-side methods, runs ReceivingOrderService through the helpers of BackgroundTest, then
 * reads the local database, the started and stopped services, or screens built afresh on the
 * synced data. The tests rely on the seeded orders 502 and 503 and product 101. login() must come
 * first in each test, because it takes the two timer intents that the first sync starts, so later
 * started() calls see only the services the test itself causes.
 */
package com.zenvoto.syncdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.koops.rmeng.customer.R;
import com.zenvoto.activities.FragmentChangeActivity;
import com.zenvoto.activities.LoginActivity;
import com.zenvoto.activities.OrderDisplayAllDetailsActivity;
import com.zenvoto.activities.SelectProductActivity;
import com.zenvoto.config.BaseApplication;
import com.zenvoto.database.LocalDatabase;
import com.zenvoto.start.AppStart;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ReceivingSyncTest extends BackgroundTest {

	/**
	 * Runs the activity's full setup on the given intent before reading its texts, so each
	 * assertion sees the screen as drawn from the freshly synced database.
	 */
	private static String screen(Class<? extends Activity> type, Intent intent) {
		return AppStart.screenText(Robolectric.buildActivity(type, intent).setup().get());
	}

	@Test
	public void companyChangesArriveOnTheTimerAndShowOnTheirScreens() {
		login();
		// Every change below gets its own later utp stamp on the server, so a single get_data
		// answer after the first sync's cursors carries all of them.
		server.addMessage(0, "Your order ships today.", null);
		server.addNews("Holiday", "<p>Closed on Monday.</p>", null, LocalDate.now().atStartOfDay());
		server.setOrderStatus(503, "open");
		int dispatch = server.addDispatch(503);
		server.updateProduct(101, "rate", 5.25);
		server.updateAccount("outstanding", 0);

		// The timer is started with the intent it got at login; tick returns the intent the timer
		// starts for the sync service, and run handles that intent, so the whole path from timer
		// to sync is covered.
		run(ReceivingOrderService.class, tick(CheckAutoSyncReceivingOrder.class, receivingTimer, ReceivingOrderService.class));

		// The position extra selects the messages screen (1) and the news screen (2), as the
		// expected texts show.
		assertTrue(screen(FragmentChangeActivity.class, new Intent().putExtra("position", 1)).contains("Your order ships today."));
		assertTrue(screen(FragmentChangeActivity.class, new Intent().putExtra("position", 2)).contains("Closed on Monday."));
		FragmentChangeActivity orders = Robolectric.buildActivity(FragmentChangeActivity.class).setup().get();
		// Order 503 is now open, so no PENDING label may remain, and the strip is expected to hide
		// once the account's outstanding is 0.
		assertFalse(AppStart.screenText(orders).contains("PENDING"));
		assertEquals(View.GONE, view(orders, R.id.strip).getVisibility());
		// addDispatch returns the server id of the new order_delivery row, which the order's
		// details show as its dispatch id.
		assertTrue(screen(OrderDisplayAllDetailsActivity.class, new Intent().putExtra("order_id", 503))
				.contains("Dispatch Id #" + dispatch));
		assertTrue(screen(SelectProductActivity.class, new Intent()).contains("Rs.5.25"));
	}

	@Test
	public void moreChangesThanAPageComeOnFurtherRunsWithTheServersKey() {
		login();
		// With one row per page the two new messages need two answers: the first has flag true and
		// key 1 (0 + 1), the second flag false and key 0.
		server.setPageSize(1);
		server.addMessage(0, "First", null);
		server.addMessage(0, "Second", null);
		// Counted before the sync because the first sync at login has already stored the seeded
		// messages.
		LocalDatabase db = new LocalDatabase(app());
		db.open();
		int before = db.countMessages();

		run(ReceivingOrderService.class, new Intent(app(), ReceivingOrderService.class));
		assertEquals(before + 1, db.countMessages());
		// The service starts the follow-up run itself, carrying the server's key in the key extra.
		Intent next = started(ReceivingOrderService.class);
		assertEquals(1, next.getIntExtra("key", 0));
		run(ReceivingOrderService.class, next);

		assertEquals(before + 2, db.countMessages());
		// Once the server answers flag false, no further run may be queued.
		assertNull(shadowOf(app()).peekNextStartedService());
		db.close();
	}

	@Test
	public void aRefusedSyncStopsTheServicesAndSendsTheUserBackToLogIn() {
		// The main activity is reported on top before the refusal arrives; the test then expects
		// LoginActivity to be started with FLAG_ACTIVITY_CLEAR_TASK.
		foreground(login());
		// Any user status other than 0 makes the server refuse every authenticated call with
		// authentication_error.
		server.setUserStatus(1);

		run(ReceivingOrderService.class, new Intent(app(), ReceivingOrderService.class));

		assertTrue(data().getBoolean(BaseApplication.serverLoginKey, false));
		// Both timers must be stopped, the receiving one first.
		assertEquals(CheckAutoSyncReceivingOrder.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertEquals(CheckAutoSyncSendingOrder.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		Intent login = shadowOf(app()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Masking the flags checks for CLEAR_TASK whatever other flags the intent carries.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
	}

	/** An inactive device gets only its own account_device row, so the account, listed first, has no data. */
	@Test
	public void aDeviceMadeInactiveLearnsItsStatus() {
		login();
		// Status 2 makes get_data answer only this device's account_device row, which carries the
		// new status.
		server.setDeviceStatus(deviceId(), 2);

		run(ReceivingOrderService.class, new Intent(app(), ReceivingOrderService.class));

		LocalDatabase db = new LocalDatabase(app());
		db.open();
		assertEquals(2, db.getDeviceStatus(deviceId()));
		db.close();
	}
}
