/*
 * Drives the order-details screen end to end on top of the hosted test base. Each test logs in,
 * taps an order's row in Orders through open, and checks the three tabs that
 * OrderDisplayAllDetailsActivity shows: the order with its lines, its dispatches, and its log. The
 * tab helper switches the action-bar tab, and page waits for a fragment's view, so assertions on a
 * tab run only once its view exists. The expected line amounts fit quantity × rate less a discount
 * percent, and the order total is their sum. Messages written on the log tab are checked again on
 * the server after a sending sync.
 */
package com.zenvoto.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.koops.rmeng.customer.R;
import com.zenvoto.HostedTest;
import com.zenvoto.database.LocalDatabase;
import com.zenvoto.model.ItemSummary;
import com.zenvoto.start.AppStart;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 18 to 20: an order's details, dispatches and log, opened from its row in Orders. */
public class OrderDetailsJobsTest extends HostedTest {

	/** Job 18. */
	@Test
	public void orderTabShowsTheOrderWithItsLinesAndTotal() {
		// Order 501 is one the server seeds, so the first login already lists it in Orders.
		OrderDisplayAllDetailsActivity details = open(loginFirstTime(), 501);
		assertEquals("Order No 501", details.getSupportActionBar().getTitle());
		assertEquals("501", text(details, R.id.orderAllNoValue));
		assertEquals("Greenfield Traders", text(details, R.id.orderAllCustNameValue));
		assertEquals("City Carriers", text(details, R.id.orderAllTransportValue));
		assertEquals("7 days", text(details, R.id.orderAllDispatchPeriodValue));
		assertEquals("Deliver to the back gate", text(details, R.id.orderAllOthersValue));
		String screen = AppStart.screenText(details);
		// Each line reads as code and name, then quantity, rate, discount and amount: 500 × 4.50 =
		// 2250, less 5% gives 2137.50.
		assertTrue(screen, screen.contains("[HB-840] Hex Bolt M8x40\nTextView: 500.0\nTextView: 4.50\nTextView: 5.00\nTextView: 2137.50"));
		// 12 × 320.00 = 3840, less 10% gives 3456.00; added to 2137.50 above, this makes the order
		// total of 5593.50.
		assertTrue(screen, screen.contains("[CH-500] Claw Hammer 500g\nTextView: 12.0\nTextView: 320.00\nTextView: 10.00\nTextView: 3456.00"));
		assertEquals("Total Amount : 5593.50", text(details, R.id.totalAmount));
	}

	/** Rates and amounts are cut to two places from their decimal value: a rate of 1.2 shows 1.20. */
	@Test
	public void orderTabShowsRatesToTheirDecimalValue() {
		String screen = AppStart.screenText(open(loginFirstTime(), 502));
		// 1000 × 1.20 = 1200, less 2% gives 1176.00, and the rate must keep its second decimal
		// place.
		assertTrue(screen, screen.contains("[WS-430] Wood Screw 4x30\nTextView: 1000.0\nTextView: 1.20\nTextView: 2.00\nTextView: 1176.00"));
	}

	/** Job 19. */
	@Test
	public void dispatchTabShowsEachDispatchWithItsLines() {
		OrderDisplayAllDetailsActivity details = open(loginFirstTime(), 501);
		// Position 1 is the dispatch tab; its list is looked up only after page has waited for the
		// fragment's view.
		tab(details, 1);
		ExpandableListView dispatches = (ExpandableListView) page(details.dispatchFragment).findViewById(R.id.expandableListView1);
		assertEquals("Dispatch Id #1", text(dispatches.getChildAt(0), R.id.dispatchHeaderDeliveryId));
		// 512 is the sum of the two line quantities of order 501, 500 + 12.
		assertEquals("Total Quantity: 512.00", text(dispatches.getChildAt(0), R.id.dispatchHeaderTotalQty));
		assertEquals("Amount: 5593.50", text(dispatches.getChildAt(0), R.id.dispatchHeaderTotalAmount));

		// A click on the first group row expands it, so its detail row becomes child 1 of the
		// list.
		dispatches.performItemClick(dispatches.getChildAt(0), 0, 0);
		waitFor(() -> dispatches.getChildCount() > 1);
		View dispatch = dispatches.getChildAt(1);
		assertEquals("INV-1001", text(dispatch, R.id.dispatchInvoiceIdValue));
		assertEquals("City Carriers", text(dispatch, R.id.dispatchTransportValue));
		assertEquals("LR-88213", text(dispatch, R.id.dispatchLRnoValue));
		assertEquals("Mahesh Kumar", text(dispatch, R.id.dispatchDriverValue));
		assertEquals("4", text(dispatch, R.id.dispatchNoOfCartoonsValue));
		assertEquals("Hex Bolt M8x40", text(dispatch, R.id.dispatchProductNameValue));
		assertEquals("Total Amount: 5593.50", text(dispatch, R.id.dispatchQuantityTotal));
	}

	/**
	 * Dispatch rows bound out of turn, as a list scrolled back up binds them, or on a recycled row,
	 * show their own dispatch: here one made later, and one whose lines have not arrived yet.
	 */
	@Test
	public void eachDispatchRowShowsItsOwnDispatch() {
		// The server adds a second dispatch to order 501 before login, so the first sync brings
		// it; its id also names its invoice, as the assertion below expects.
		int second = server.addDispatch(501);
		FragmentChangeActivity main = loginFirstTime();
		LocalDatabase db = new LocalDatabase(app());
		db.open();
		// A local dispatch with the next id and no product lines, as if its lines had not arrived
		// yet.
		db.insertOrderDelivery(second + 1, 501, 0, LocalDate.now().toString(), "INV-LATE", null, 0, "1", null, null,
				"Lakhan Singh", null, 0, 0, null, null, 0);
		db.close();
		OrderDisplayAllDetailsActivity details = open(main, 501);
		tab(details, 1);
		ExpandableListView list = (ExpandableListView) page(details.dispatchFragment).findViewById(R.id.expandableListView1);
		ExpandableListAdapter dispatches = list.getExpandableListAdapter();

		// Child and group views are asked for out of order and without a recycled view, the way a
		// list scrolled back up binds them; the second dispatch must still show its own invoice
		// afterwards.
		View first = dispatches.getChildView(0, 0, true, null, list);
		dispatches.getChildView(1, 0, true, null, list);
		dispatches.getGroupView(0, true, null, list);
		assertEquals("INV-" + second, text(dispatches.getChildView(1, 0, true, null, list), R.id.dispatchInvoiceIdValue));

		// The first dispatch's child view is passed in as the recycled view, so anything left over
		// from its product rows or total would show here.
		View late = dispatches.getChildView(2, 0, true, first, list);
		assertEquals("Lakhan Singh", text(late, R.id.dispatchDriverValue));
		assertEquals(0, ((ViewGroup) late.findViewById(R.id.dispatchProductTableLayout)).getChildCount());
		// With no lines, the total stays empty rather than keeping the first dispatch's figure.
		assertEquals("", text(late, R.id.dispatchQuantityTotal));
	}

	/** Job 20: the log of an order, and a message about it that the sending sync brings to the server. */
	@Test
	public void logTabListsTheLogAndSendsAMessageAboutTheOrder() {
		OrderDisplayAllDetailsActivity details = open(loginFirstTime(), 502);
		// The menu item switches to the log tab, which is why its page is read next.
		click(details, R.id.menu_send_new_message);
		View log = page(details.messageFragment);
		String screen = AppStart.screenText(details);
		assertTrue(screen, screen.contains("Greenfield Traders placed a new order #502."));
		assertTrue(screen, screen.contains("Order #502 has been opened."));
		assertTrue(screen, screen.contains("The combination pliers ship next week."));

		((EditText) log.findViewById(R.id.logTextInput)).setText("Please add two hammers.");
		log.findViewById(R.id.logSend).performClick();
		waitFor(() -> "Your Message has been sent.".equals(ShadowToast.getTextOfLatestToast()));
		// The three log entries the screen listed plus the message just sent.
		assertEquals(4, ((ListView) log.findViewById(android.R.id.list)).getCount());

		sendingSync();
		// The message reaches the server only once the sending sync has run, carrying order id
		// 502.
		assertTrue(server.rows("message").stream()
				.anyMatch(m -> m.optString("message").equals("Please add two hammers.") && m.optInt("order_id") == 502));
	}

	/**
	 * An order saved offline opens by its local id: "Not Synced", its lines, no dispatch, an empty
	 * log; a message on it goes to the server with the order.
	 */
	@Test
	public void unsyncedOrderOpensByItsLocalIdAndItsMessageGoesWithIt() {
		FragmentChangeActivity main = NewOrderJobsTest.saveOrder(loginFirstTime(), "City Carriers", "5 days", "");
		// An order saved offline has no server number yet and is listed with order id 0.
		OrderDisplayAllDetailsActivity details = open(main, 0);
		assertEquals("Order Not Synced", details.getSupportActionBar().getTitle());
		assertEquals("Not Synced", text(details, R.id.orderAllNoValue));
		// The order was saved with an empty note, which the screen shows as "----".
		assertEquals("----", text(details, R.id.orderAllOthersValue));
		assertEquals("Total Amount : 587.76", text(details, R.id.totalAmount));
		tab(details, 1);
		assertTrue(page(details.dispatchFragment).findViewById(R.id.errorNoDispatchDetailsAvailable).isShown());

		tab(details, 2);
		View log = page(details.messageFragment);
		assertTrue(log.findViewById(R.id.emptyLog).isShown());
		((EditText) log.findViewById(R.id.logTextInput)).setText("Deliver before Friday.");
		log.findViewById(R.id.logSend).performClick();
		waitFor(() -> log.findViewById(android.R.id.list).isShown());

		sendingSync();
		// The sync has just created the order on the server, so the highest id in its order table
		// is the number it was given.
		int number = server.rows("ordertab").stream().mapToInt(o -> o.optInt("id")).max().getAsInt();
		assertTrue(server.rows("message").stream()
				.anyMatch(m -> m.optString("message").equals("Deliver before Friday.") && m.optInt("order_id") == number));
	}

	/** Started with no extras, the screen shows an unsynced order and its menu still opens the log. */
	@Test
	public void screenStartedWithoutExtrasShowsAnUnsyncedOrder() {
		// The intent carries no extras, so the activity has no order number to show.
		OrderDisplayAllDetailsActivity details = Robolectric.buildActivity(OrderDisplayAllDetailsActivity.class).setup().get();
		assertEquals("Order Not Synced", details.getSupportActionBar().getTitle());
		click(details, R.id.menu_send_new_message);
		// Index 2 is the log tab, the one the menu item selects.
		assertEquals(2, details.getSupportActionBar().getSelectedNavigationIndex());
	}

	/** Orders → tap the order's row. */
	private static OrderDisplayAllDetailsActivity open(FragmentChangeActivity main, int number) {
		// The Orders list lives in the fragment held in the main content frame.
		ListView orders = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)
				.getView().findViewById(android.R.id.list);
		// The loop does not stop at a match; every row whose order id equals number is clicked.
		for (int i = 0; i < orders.getCount(); i++) {
			if (((ItemSummary) orders.getItemAtPosition(i)).getOrderId() == number) {
				// performItemClick needs the child view, whose index is the adapter position less
				// the first visible one: position 5 with first visible 3 is child 2.
				orders.performItemClick(orders.getChildAt(i - orders.getFirstVisiblePosition()), i, i);
			}
		}
		// next returns the activity that the click started, typed as the details screen.
		return next(main, OrderDisplayAllDetailsActivity.class);
	}

	private static void tab(OrderDisplayAllDetailsActivity details, int position) {
		// Selecting the tab through the action bar takes the same path as a tap on it.
		details.getSupportActionBar().selectTab(details.getSupportActionBar().getTabAt(position));
		// The condition is true at once, so this call waits on no state of the tab.
		waitFor(() -> true);
	}

	private static View page(Fragment page) {
		// A fragment's view stays null until the pager has created its page, so lookups wait for
		// it.
		waitFor(() -> page.getView() != null);
		return page.getView();
	}
}
