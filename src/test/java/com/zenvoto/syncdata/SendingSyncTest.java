/*
 * Checks the sending sync: rows are written straight into LocalDatabase the way the app's screens
 * save them, SendingOrderService posts them, and the tests compare what the server stored with the
 * local rows afterwards. The order() and logMessage() helpers copy the app's own saves, so the
 * service meets the rows it would meet in use. A receiving run at the end of the first test checks
 * that rows coming back from the server are matched to the sent ones and not stored twice.
 */
package com.zenvoto.syncdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.zenvoto.activities.LoginActivity;
import com.zenvoto.config.BaseApplication;
import com.zenvoto.database.LocalDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

public class SendingSyncTest extends BackgroundTest {

	/**
	 * One timestamp for every row a test saves, in the same yyyy-MM-dd HH:mm:ss form the server
	 * writes.
	 */
	private final String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

	/** A new order with one line per product, saved as the Confirm Order screen saves it; returns its local id. */
	private int order(LocalDatabase db, String others, int... products) {
		// The returned row id is the order's local id, which its lines and logs point at.
		int order = (int) db.insertOrderTab(0, now, 11, null, "pending", "7 days", "City Carriers", others, 0, null, null);
		for (int product : products)
			db.insertOrderProduct(0, 0, order, product, 10, 4.5, 5, null, null, 0);
		return order;
	}

	/** A message sent from an order's LOG tab, saved as SendLogTask saves it. */
	private void logMessage(LocalDatabase db, int orderId, int mOrderId, String text) {
		// The message is saved first because its local id links the order log to it.
		int message = (int) db.insertMessage(0, "", text, now, orderId, mOrderId, 11, 0, 0, 0, null, null, 0);
		db.insertOrderLog(app(), 0, orderId, mOrderId, 0, message, now, "Message has been sent.", 0, "message", null, null, 0, false);
	}

	private JSONObject row(String table, String key, Object value) {
		// Compares string forms so ids and texts match alike; get() fails the test when no server
		// row matches.
		return server.rows(table).stream().filter(r -> r.optString(key).equals(String.valueOf(value))).findFirst().get();
	}

	@Test
	public void newRowsReachTheServerOnceAndTakeTheirServerIds() throws Exception {
		login();
		LocalDatabase db = new LocalDatabase(app());
		db.open();
		int order = order(db, "Morning only", 101, 103);
		// Order id 0 with the new order's local id marks a log on an order the server has not seen
		// yet; the next log is on order 502, which the server already has.
		logMessage(db, 0, order, "Please pack in boxes.");
		// Order 502 came down in the first sync, so its local row is looked up for the local id
		// its log must carry.
		Cursor synced = db.getOrderDetails("502", true);
		synced.moveToFirst();
		logMessage(db, 502, synced.getInt(synced.getColumnIndex(LocalDatabase.orderIdColumn)), "When will it ship?");
		db.insertMessage(0, "", "Hello", now, 0, 0, 11, 0, 0, 0, null, null, 0);
		// The server names an attachment by the base name of its local path, so
		// /sdcard/111700042.pdf becomes .../assets/message_attachment/111700042.pdf, which the
		// assertion on the url checks.
		int file = (int) db.insertMessage(0, "", "", now, 0, 0, 11, 0, 0, 0, null, null, 0);
		db.insertMessageAttachment(0, 0, file, now, "list.pdf", "111700042.pdf", "/sdcard/111700042.pdf", null, null, 1, 0);

		// The sending timer is started with its intent from login, and the sync service it starts
		// is run to completion.
		run(SendingOrderService.class, tick(CheckAutoSyncSendingOrder.class, sendingTimer, SendingOrderService.class));

		// The new order is found by its others text, since its server id is only known once the
		// server has stored it.
		int id = row("ordertab", "others", "Morning only").getInt("id");
		// The server stamps each row it receives with the sending device's id.
		assertEquals(deviceId(), row("ordertab", "id", id).getString("device_id"));
		// Both lines, for products 101 and 103, must be stored under the order's new server id.
		assertEquals(2, server.rows("order_product").stream().filter(r -> r.optInt("order_id") == id).count());
		// The log's message was sent for an order that had no server id yet; it must now carry the
		// order's new one.
		assertEquals(id, row("message", "message", "Please pack in boxes.").getInt("order_id"));
		assertEquals(502, row("message", "message", "When will it ship?").getInt("order_id"));
		JSONObject attachment = row("message_attachment", "name", "list.pdf");
		assertTrue(attachment.getString("url").endsWith("/111700042.pdf"));
		// Every kind of sent row must count as synced locally, so the next run resends nothing.
		assertEquals(0, db.getUnsyncedOrders().getCount());
		assertEquals(0, db.getUnsyncedOrderProducts(order).getCount());
		assertEquals(0, db.getUnsyncedOrderLogs(order).getCount());
		assertEquals(0, db.getOrderLogsToSync().getCount());
		assertEquals(0, db.getUnsyncedMessagesToSend().getCount());
		assertEquals(0, db.getUnsyncedMessageAttachments(file).getCount());
		Cursor attachments = db.getMessageAttachments(attachment.getInt("message_id"), true);
		assertEquals(1, attachments.getCount());
		// The local order can now be found by its server id.
		assertEquals(1, db.getOrderDetails(String.valueOf(id), true).getCount());
		assertTrue(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()
				.stream().anyMatch(n -> String.valueOf(shadowOf(n).getContentText()).equals("Order #" + id + " was booked successfully.")));

		// The receiving run brings back the rows just sent; equal counts in every table show the
		// app matched them to its local rows instead of inserting copies.
		run(ReceivingOrderService.class, new Intent(app(), ReceivingOrderService.class));
		for (String table : List.of("ordertab", "order_product", "order_log", "message", "message_attachment"))
			assertEquals(table, server.rows(table).size(), DatabaseUtils.queryNumEntries(db.database, table));
		db.close();
	}

	@Test
	public void aRefusedPayloadWaitsForTheNextRunWhileARefusedLoginEndsTheSession() {
		foreground(login());
		LocalDatabase db = new LocalDatabase(app());
		db.open();
		// Product 999 is not on the server, so add_new_data_customer refuses the payload with
		// invalid_data_error and keeps none of its rows.
		order(db, "", 999);

		run(SendingOrderService.class, new Intent(app(), SendingOrderService.class));
		// After an invalid-data refusal the order stays unsynced for the next run, no new login is
		// asked for and no service is stopped.
		assertEquals(1, db.getUnsyncedOrders().getCount());
		assertFalse(data().getBoolean(BaseApplication.serverLoginKey, false));
		assertNull(shadowOf(app()).getNextStoppedService());

		// Now the login itself is refused with authentication_error, which must end the session:
		// both timers stop, the sending one first, and LoginActivity starts.
		server.setUserStatus(1);
		run(SendingOrderService.class, new Intent(app(), SendingOrderService.class));
		assertTrue(data().getBoolean(BaseApplication.serverLoginKey, false));
		assertEquals(CheckAutoSyncSendingOrder.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertEquals(CheckAutoSyncReceivingOrder.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		db.close();
	}

	/** One service instance handles a second intent: its request carries that run's new order only. */
	@Test
	public void aSecondRunOfTheSameServiceSendsOnlyItsNewOrders() throws Exception {
		login();
		LocalDatabase db = new LocalDatabase(app());
		db.open();
		order(db, "First", 101);
		// One service instance is created and started twice, so anything it kept from the first
		// command would show in the second request.
		ServiceController<SendingOrderService> service = Robolectric.buildService(SendingOrderService.class).create();
		service.startCommand(0, 1);
		// The second order is saved only after the first run has marked the first order synced.
		waitFor(() -> db.getUnsyncedOrders().getCount() == 0);
		order(db, "Second", 103);
		service.startCommand(0, 2);
		waitFor(() -> db.getUnsyncedOrders().getCount() == 0);

		// reduce((a, b) -> b) keeps the last SENDING data line, which is the second run's request
		// body.
		String sent = ShadowLog.getLogsForTag(BaseApplication.logTag).stream().map(l -> l.msg)
				.filter(m -> m.startsWith("SENDING data : ")).reduce((a, b) -> b).get();
		JSONArray orders = new JSONObject(sent.substring("SENDING data : ".length())).getJSONArray("order");
		assertEquals(1, orders.length());
		assertEquals("Second", orders.getJSONObject(0).getString("others"));
		service.destroy();
		db.close();
	}
}
