/*
 * Robolectric tests for the Orders screen: paging, the outstanding balance strip, search by order
 * number, date and status filters, and "show all". openOrders stores the activity and its
 * OrderListFragment in fields that every other helper reads. It must therefore run before them,
 * and again after the activity is recreated. Four orders are seeded on the server; saveOlderOrders
 * adds 21 unsynced local ones for the paging tests.
 */
package com.zenvoto.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.koops.rmeng.customer.R;
import com.zenvoto.HostedTest;
import com.zenvoto.activities.FragmentChangeActivity;
import com.zenvoto.config.BaseApplication;
import com.zenvoto.database.LocalDatabase;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 to 12 on the Orders screen: browse, search by number, filter by dates and status, show all. */
public class OrderListJobsTest extends HostedTest {

	/**
	 * The four seeded orders in the order the list shows them, which is not numeric order.
	 */
	static final List<String> SEEDED = List.of("#503", "#502", "#504", "#501");

	FragmentChangeActivity main;
	OrderListFragment orders;

	void openOrders(FragmentChangeActivity activity) {
		main = activity;
		// content_frame holds whichever fragment is showing, so the cast assumes Orders is the
		// current screen.
		orders = (OrderListFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	View row(int position) {
		ListView list = (ListView) orders.getView().findViewById(android.R.id.list);
		// Asking the adapter for a fresh view works for any position, even rows scrolled off
		// screen.
		return list.getAdapter().getView(position, null, list);
	}

	/** The order numbers the list shows, e.g. "#502"; none while "No orders found." shows instead. */
	List<String> numbers() {
		List<String> shown = new ArrayList<>();
		// While the list is hidden, the "No orders found." view must be showing instead, and no
		// numbers are returned.
		if (orders.getView().findViewById(android.R.id.list).getVisibility() != View.VISIBLE) {
			assertEquals(View.VISIBLE, orders.getView().findViewById(R.id.ordersIfNoAvailable).getVisibility());
			return shown;
		}
		for (int i = 0; i < orders.adapter.getCount(); i++)
			shown.add(text(row(i), R.id.displayAllOrdersNo).replace("Order No. ", ""));
		return shown;
	}

	/** Types into the action bar's order-number SearchView. */
	void typeOrderNo(String text) {
		((EditText) orders.searchView.findViewById(com.actionbarsherlock.R.id.abs__search_src_text)).setText(text);
		waitFor(() -> true);
	}

	void pickStatus(int choice) {
		click(main, R.id.submenu_all_order_filter_by_status);
		// The status choices open as an alert dialog, and choice is the index of the item tapped
		// in it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(choice);
		waitFor(() -> !dialog.isShowing());
	}

	/** Taps a date field and sets the day in the picker that opens. */
	void pickDate(int field, LocalDate day) {
		orders.getView().findViewById(field).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 5 March 2024 becomes updateDate(2024, 2, 5).
		picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !picker.isShowing());
	}

	static String ddMMyyyy(LocalDate day) {
		// For example, 5 March 2024 gives "05-03-2024".
		return day.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
	}

	/** Drags the list up until its last row shows and lets it rest there. */
	static void scrollToEnd(ListView list) {
		// There are at most 30 drags, and they stop once the adapter's last row is visible. Each
		// drag presses at y=300, moves up in 20-pixel steps from 280 to 20, then lifts at 20.
		for (int drag = 0; drag < 30 && list.getLastVisiblePosition() < list.getAdapter().getCount() - 1; drag++) {
			long t = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
			for (int y = 280; y >= 20; y -= 20)
				list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 20, 0));
			waitFor(() -> true);
		}
	}

	/** 21 older orders saved on this device and not yet synced, as SaveOrderTask saves them. */
	static void saveOlderOrders() {
		// The account id is read from the data preferences, with 0 when it is absent.
		int account = data().getInt(BaseApplication.accountIdKey, 0);
		LocalDatabase db = new LocalDatabase(app());
		db.open();
		// The orders are dated 2000-01-21 down to 2000-01-01 and carry order number 0, which shows
		// as "#0". The test below expects 45.00 Rs. for such a row, equal to 10 × 4.5 from the
		// values saved here.
		for (int day = 21; day >= 1; day--) {
			int id = (int) db.insertOrderTab(0, String.format("2000-01-%02d 10:00:00", day), account, null, "pending",
					"7 days", "City Carriers", "", 0, null, null);
			db.insertOrderProduct(0, 0, id, 101, 10, 4.5, 0, null, null, 0);
		}
		db.close();
	}

	@Test
	public void ordersShowTheBalanceAndLoadMorePagesOnScrolling() {
		loginFirstTime();
		saveOlderOrders();
		// A new activity is built after saving, so the list is read after the local rows exist.
		openOrders(Robolectric.buildActivity(FragmentChangeActivity.class).setup().get());

		assertEquals("Outstanding Amount: 12500.50", text(orders.getView(), R.id.displayRemainingAmount));
		List<String> firstPage = numbers();
		// A page holds 20 rows: the 4 seeded orders followed by 16 local ones. With 25 orders in
		// all, the second page brings only 5.
		assertEquals(20, firstPage.size());
		assertEquals(SEEDED, firstPage.subList(0, 4));
		assertEquals("#0", firstPage.get(4));
		assertEquals("3855.00 Rs.", text(row(0), R.id.displayAllOrdersAmount));
		assertEquals("PENDING", text(row(0), R.id.displayAllOrdersStatus));
		assertEquals("45.00 Rs.", text(row(4), R.id.displayAllOrdersAmount));
		// The unsynced local orders are drawn with a light grey background.
		assertEquals(Color.LTGRAY, ((ColorDrawable) row(4).getBackground()).getColor());

		ListView list = (ListView) orders.getView().findViewById(android.R.id.list);
		scrollToEnd(list);
		waitFor(() -> orders.adapter.getCount() == 25);
		assertEquals(View.GONE, orders.getView().findViewById(R.id.orderProgressBarLayout).getVisibility());
		// The last page was short, so resting at the end again loads nothing more.
		scrollToEnd(list);
		assertEquals(View.GONE, orders.getView().findViewById(R.id.orderProgressBarLayout).getVisibility());
		assertEquals(25, numbers().size());
	}

	/** Leaving Orders while the next page loads drops that page, and the app goes on. */
	@Test
	public void leavingWhileAPageLoadsIsSafe() {
		loginFirstTime();
		saveOlderOrders();
		openOrders(Robolectric.buildActivity(FragmentChangeActivity.class).setup().get());
		scrollToEnd((ListView) orders.getView().findViewById(android.R.id.list));
		// Scrolling to the end leaves the next page loading. The contact button then leaves
		// Orders, and the app must not crash within the next 2500 ms.
		assertTrue(orders.loadingMore);
		noCrashWithin(2500, () -> main.findViewById(R.id.buttonContact).performClick());
	}

	@Test
	public void aZeroBalanceHidesTheStrip() {
		// With an outstanding amount of 0, the balance strip is hidden, while the list is
		// unchanged.
		server.updateAccount("outstanding", 0);
		openOrders(loginFirstTime());
		assertEquals(View.GONE, orders.getView().findViewById(R.id.strip).getVisibility());
		assertEquals(SEEDED, numbers());
	}

	@Test
	public void searchByOrderNumber() {
		openOrders(loginFirstTime());
		typeOrderNo("502");
		assertEquals(List.of("#502"), numbers());
		typeOrderNo("");
		assertEquals(SEEDED, numbers());
	}

	@Test
	public void orderNumberSearchKeepsDigitsOnlyAndCopesWithLongNumbers() {
		openOrders(loginFirstTime());
		// Letters are dropped from the query, so "50a1" searches for 501. "abc" keeps no digits,
		// so it shows a toast and leaves the list unfiltered.
		typeOrderNo("50a1");
		assertEquals(List.of("#501"), numbers());
		typeOrderNo("abc");
		assertEquals("Invalid Order No", ShadowToast.getTextOfLatestToast());
		assertEquals(SEEDED, numbers());
		// 9999999999 is larger than any int, and it gives an empty list.
		typeOrderNo("9999999999");
		assertEquals(List.of(), numbers());
	}

	@Test
	public void filterByDateRangeWithThePickers() {
		openOrders(loginFirstTime());
		// The date menu item toggles the date fields: the first tap shows them and a second tap
		// hides them, as the next test checks.
		click(main, R.id.submenu_all_order_filter_by_date);
		assertEquals(View.VISIBLE, orders.getView().findViewById(R.id.orderLayoutDate).getVisibility());
		LocalDate today = LocalDate.now();
		pickDate(R.id.orderFromDateEditText, today.minusDays(7));
		pickDate(R.id.orderToDateEditText, today.minusDays(2));
		assertEquals(ddMMyyyy(today.minusDays(7)), text(orders.getView(), R.id.orderFromDateEditText));

		orders.getView().findViewById(R.id.orderSearch).performClick();
		// Of the seeded orders, only #502 falls between seven and two days ago.
		assertEquals(List.of("#502"), numbers());
	}

	@Test
	public void dateFilterChecksItsFieldsAndDropsWhenHidden() {
		openOrders(loginFirstTime());
		click(main, R.id.submenu_all_order_filter_by_date);
		View search = orders.getView().findViewById(R.id.orderSearch);
		EditText from = (EditText) orders.getView().findViewById(R.id.orderFromDateEditText);
		search.performClick();
		// Searching with both fields empty shows a toast.
		assertEquals("Atleast one date is required for filter", ShadowToast.getTextOfLatestToast());

		// 31 February is not a real date, so the field gets an error and the list stays
		// unfiltered.
		from.setText("31-02-2024");
		search.performClick();
		assertEquals("Date must be in dd-MM-yyyy", from.getError().toString());
		assertEquals(SEEDED, numbers());

		// A from-date alone runs up to now.
		from.setText(ddMMyyyy(LocalDate.now().minusDays(2)));
		// With only a from-date two days ago, the range runs up to now and keeps only #503.
		search.performClick();
		assertEquals(List.of("#503"), numbers());

		click(main, R.id.submenu_all_order_filter_by_date);
		// Hiding the date fields drops their filter, so all seeded orders return.
		assertEquals(View.GONE, orders.getView().findViewById(R.id.orderLayoutDate).getVisibility());
		assertEquals(SEEDED, numbers());
	}

	/** Turning the device while the date picker shows: the picker comes back and its date fills the field. */
	@Test
	public void theDatePickerOutlivesARotation() {
		loginFirstTime();
		ActivityController<FragmentChangeActivity> screen = Robolectric.buildActivity(FragmentChangeActivity.class).setup();
		openOrders(screen.get());
		click(main, R.id.submenu_all_order_filter_by_date);
		orders.getView().findViewById(R.id.orderToDateEditText).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		Dialog before = ShadowDialog.getLatestDialog();

		// recreate rebuilds the activity. The picker must come back as a new, showing dialog, and
		// the fragment is looked up again because the old one is gone.
		screen.recreate();
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		openOrders(screen.get());
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate day = LocalDate.now().minusDays(3);
		picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !picker.isShowing());
		assertEquals(ddMMyyyy(day), text(orders.getView(), R.id.orderToDateEditText));
	}

	/** One date is enough, so Search stays enabled while either field holds text. */
	@Test
	public void searchStaysEnabledWhileEitherDateFieldHoldsText() {
		openOrders(loginFirstTime());
		click(main, R.id.submenu_all_order_filter_by_date);
		EditText from = (EditText) orders.getView().findViewById(R.id.orderFromDateEditText);
		EditText to = (EditText) orders.getView().findViewById(R.id.orderToDateEditText);
		from.setText("01-01-2000");
		to.setText("02-01-2000");
		to.setText("");
		assertTrue(orders.searchButton.isEnabled());
		from.setText("");
		// Search is disabled only once both date fields are empty.
		assertFalse(orders.searchButton.isEnabled());
	}

	@Test
	public void filterByStatus() {
		openOrders(loginFirstTime());
		// Status choice 2 shows only the closed order.
		pickStatus(2);
		assertEquals(List.of("#501"), numbers());
		assertEquals("CLOSED", text(row(0), R.id.displayAllOrdersStatus));
	}

	@Test
	public void showAllClearsEveryFilter() {
		openOrders(loginFirstTime());
		pickStatus(0);
		typeOrderNo("501");
		// Status choice 0 together with the number 501 matches no order.
		assertEquals(List.of(), numbers());
		click(main, R.id.submenu_all_order_filter_by_date);
		((EditText) orders.getView().findViewById(R.id.orderFromDateEditText)).setText("01-01-2000");

		// "show all" must restore every seeded order, empty the search query, hide the date fields
		// and clear their text.
		click(main, R.id.submenu_all_order_show_all);
		assertEquals(SEEDED, numbers());
		assertEquals("", orders.searchView.getQuery().toString());
		assertEquals(View.GONE, orders.getView().findViewById(R.id.orderLayoutDate).getVisibility());
		assertEquals("", text(orders.getView(), R.id.orderFromDateEditText));
	}
}
