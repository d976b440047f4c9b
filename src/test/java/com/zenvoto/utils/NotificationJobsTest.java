/*
 * Checks the notifications one receiving sync raises: each is found by its title, its saved
 * content intent must name the expected activity, and that activity, built from the intent, must
 * show the synced item. The second test rewinds NotificationHelper's private static notificationId
 * by reflection, as a new process would start it, and checks that a later order notification still
 * opens its own order.
 */
package com.zenvoto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zenvoto.activities.FragmentChangeActivity;
import com.zenvoto.activities.OrderDisplayAllDetailsActivity;
import com.zenvoto.start.AppStart;
import com.zenvoto.syncdata.BackgroundTest;
import com.zenvoto.syncdata.ReceivingOrderService;

import java.lang.reflect.Field;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationJobsTest extends BackgroundTest {

	/** Taps the notification with that title and opens the screen its intent names. */
	private static <T extends Activity> T open(String title, Class<T> type) {
		// Takes the first posted notification with that title; get() fails the test when none
		// matches.
		Notification notification = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().stream().filter(n -> String.valueOf(shadowOf(n).getContentTitle()).equals(title))
				.findFirst().get();
		// The PendingIntent's saved intent is what a tap would launch, so building the activity
		// from it opens the same screen.
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void eachNotificationOfASyncOpensItsOwnScreen() {
		login();
		server.setOrderStatus(503, "closed");
		server.addMessage(0, "Your order ships today.", null);
		server.addNews("Holiday", "<p>Closed on Monday.</p>", null, LocalDate.now().atStartOfDay());

		run(ReceivingOrderService.class, new Intent(app(), ReceivingOrderService.class));

		OrderDisplayAllDetailsActivity details = open("Order Id #503", OrderDisplayAllDetailsActivity.class);
		// The details screen must open on tab index 2, which shows the close log the server wrote
		// for order 503.
		assertEquals(2, details.getSupportActionBar().getSelectedNavigationIndex());
		assertTrue(AppStart.screenText(details).contains("Order #503 has been closed."));
		// Messages and news are both showing, and each one opens its own screen.
		assertTrue(AppStart.screenText(open("You have 1 New Messages", FragmentChangeActivity.class)).contains("Your order ships today."));
		assertTrue(AppStart.screenText(open("You have 1 New Announcement", FragmentChangeActivity.class)).contains("Closed on Monday."));
	}

	@Test
	public void anOrderNotificationAfterARestartOpensItsOwnOrder() throws Exception {
		login();
		// notificationId is private and static, so it is read and reset through reflection on the
		// class, with a null target.
		Field counter = NotificationHelper.class.getDeclaredField("notificationId");
		counter.setAccessible(true);
		// The value before the first sync is kept so the second order notification is counted from
		// the same point.
		int first = counter.getInt(null);
		server.setOrderStatus(503, "closed");
		run(ReceivingOrderService.class, new Intent(app(), ReceivingOrderService.class));
		// A new process counts the order notifications from the start again.
		counter.setInt(null, first);
		server.setOrderStatus(502, "closed");
		run(ReceivingOrderService.class, new Intent(app(), ReceivingOrderService.class));

		// Whatever id the 502 notification got after the rewind, tapping it must open order 502's
		// own details.
		assertTrue(AppStart.screenText(open("Order Id #502", OrderDisplayAllDetailsActivity.class)).contains("Order #502 has been closed."));
	}
}
