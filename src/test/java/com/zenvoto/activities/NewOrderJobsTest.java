/*
 * Runs a new order from Orders through product selection and the confirm screen to saving and
 * sending, against the hosted server's seeded products and categories. The helpers at the end pick
 * a category by its spinner description, find a product row by its visible name and type a
 * quantity into that row. Expected prices, discounts and totals follow from the seeded product
 * data. Most steps wait on the main looper, because lists, dialogs and toasts are posted by
 * background tasks.
 */
package com.zenvoto.activities;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.koops.rmeng.customer.R;
import com.zenvoto.HostedTest;
import com.zenvoto.database.LocalDatabase;
import com.zenvoto.model.OrderLine;
import com.zenvoto.model.OrderRecord;
import com.zenvoto.start.AppStart;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13 to 17: a new order from picking the products to its server number. */
public class NewOrderJobsTest extends HostedTest {

	/** Job 13. */
	@Test
	public void productsPickedByCategoryWithQuantitiesGoToTheOrder() {
		SelectProductActivity pick = newOrder(loginFirstTime());
		category(pick, "Hand Tools");
		quantity(pick, "Claw Hammer", "2");
		click(pick, R.id.menu_change_view);
		// The change view action switches the grid to two columns and to a row layout that starts
		// with a FrameLayout, and the typed quantity carries over as 2.0.
		assertEquals(2, pick.productGrid.getNumColumns());
		assertTrue(((ViewGroup) row(pick, "Claw Hammer")).getChildAt(0) instanceof FrameLayout);
		assertEquals("2.0", text(row(pick, "Claw Hammer"), R.id.productQuantityValue));
		category(pick, "Fasteners");
		quantity(pick, "Wood Screw", "10");

		click(pick, R.id.menu_go_to_order);
		ConfirmOrderProductActivity confirm = next(pick, ConfirmOrderProductActivity.class);
		String screen = AppStart.screenText(confirm);
		// Worked from the lines shown: screws 10 × 1.2 = 12.0, less 2% = 11.76; hammers 2 × 320 =
		// 640.0, less 10% = 576.00; total 11.76 + 576.00 = 587.76.
		assertTrue(screen, screen.contains("[WS-430] Wood Screw 4x30\nTextView: 10.0\nTextView: 1.2\nTextView: 2.0\nTextView: 11.76"));
		assertTrue(screen, screen.contains("[CH-500] Claw Hammer 500g\nTextView: 2.0\nTextView: 320.0\nTextView: 10.0\nTextView: 576.00"));
		assertTrue(screen, screen.contains("Total Amount : 587.76"));
	}

	/** Job 14, typed and then submitted (the search intent Android hands back to the screen). */
	@Test
	public void searchFindsProductsByCodeTypedAndSubmitted() {
		SelectProductActivity pick = newOrder(loginFirstTime());
		search(pick, "cp");
		// "cp" matches the product code in any case and leaves only the pliers in the grid.
		assertEquals(List.of("[CP-008] Combination Pliers 8in"), names(pick));

		// Pause, new intent and resume are how Android hands a submitted search to an activity
		// that is already running.
		getInstrumentation().callActivityOnPause(pick);
		getInstrumentation().callActivityOnNewIntent(pick, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "cp"));
		getInstrumentation().callActivityOnResume(pick);
		waitFor(() -> true);
		assertEquals(List.of("[CP-008] Combination Pliers 8in"), names(pick));
		assertTrue(pick.productGrid.isShown());
	}

	/** Job 15. */
	@Test
	public void productImageOpensFullScreenWithPreviousAndNext() {
		SelectProductActivity pick = newOrder(loginFirstTime());
		row(pick, "Hex Bolt").findViewById(R.id.productImage).performClick();
		FullScreenImagePreviewActivity preview = next(pick, FullScreenImagePreviewActivity.class);
		assertEquals("[HB-840] Hex Bolt M8x40", preview.getSupportActionBar().getTitle());
		ImageView image = (ImageView) preview.findViewById(R.id.pager)
				.findViewWithTag(((OrderRecord) preview.items.get(0)).getImageUrl());
		// Waits for the loader to put a drawable on the page.
		waitFor(() -> image.getDrawable() != null);
		// The first product has no Previous action. After Next the title shows the plain product
		// name.
		assertFalse(AppStart.screenText(preview).contains("Previous"));

		click(preview, R.id.next);
		assertEquals("Wood Screw 4x30", preview.getSupportActionBar().getTitle());
		assertTrue(AppStart.screenText(preview).contains("Previous"));
		click(preview, R.id.prev);
		assertEquals("Hex Bolt M8x40", preview.getSupportActionBar().getTitle());
	}

	/** Job 16: No keeps the order; Yes returns to Orders, and the next new order starts empty. */
	@Test
	public void cancellingTheNewOrderReturnsToOrdersWithoutTheDraft() {
		FragmentChangeActivity main = loginFirstTime();
		SelectProductActivity pick = newOrder(main);
		quantity(pick, "Hex Bolt", "300");
		click(pick, android.R.id.home);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Cancel Order", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// No closes the dialog and opens nothing.
		assertNull(shadowOf(pick).peekNextStartedActivity());

		click(pick, android.R.id.home);
		// Yes goes back to Orders and drops the draft, so the new order below shows no quantity
		// for the Hex Bolt.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		main = next(pick, FragmentChangeActivity.class);
		pick = newOrder(main);
		assertEquals("", text(row(pick, "Hex Bolt"), R.id.productQuantityValue));
	}

	/**
	 * Job 17, with SaveOrderTask reading the screen's date, dispatch period, transport, others and
	 * lines: the order is saved offline, the sending sync brings it to the server, and Orders then
	 * shows its server number.
	 */
	@Test
	public void confirmedOrderIsSavedThenSentAndShowsItsServerNumber() {
		FragmentChangeActivity main = saveOrder(loginFirstTime(), "Express Road Lines", "3 days", "Ring first");
		// Before any sync the saved order has no server number, which the list shows as #0.
		assertTrue(AppStart.screenText(main).contains("Order No. #0"));

		sendingSync();
		List<JSONObject> orders = server.rows("ordertab");
		JSONObject order = orders.get(orders.size() - 1);
		// The server's seeded orders plus this one are expected to make 5, with the new order
		// last.
		assertEquals(5, orders.size());
		assertEquals("Express Road Lines", order.optString("transport"));
		assertEquals("3 days", order.optString("expected_delivery"));
		assertEquals("Ring first", order.optString("others"));
		// The order's two lines are the hammers and the screws.
		assertEquals(2, server.rows("order_product").stream().filter(l -> l.optInt("order_id") == order.optInt("id")).count());
		int number = order.optInt("id");
		// The booking notification carries the number the server gave the order.
		assertEquals("Order #" + number + " was booked successfully.", shadowOf(
				shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0))
				.getContentText());

		click(main, R.id.submenu_all_order_show_all);
		// Show all lists the order again, now with its server number.
		assertTrue(AppStart.screenText(main).contains("Order No. #" + number));
	}

	/**
	 * The draft survives going back from the confirm screen to a product selection screen made
	 * anew (restored from the saved product array) and forth again: the typed transport and
	 * dispatch period, and the offer discount of a product whose row is not shown again.
	 */
	@Test
	public void draftKeepsTransportDispatchPeriodAndOfferDiscountOnTheWayBack() {
		SelectProductActivity pick = newOrder(loginFirstTime());
		category(pick, "Hand Tools");
		quantity(pick, "Combination Pliers", "3");
		click(pick, R.id.menu_go_to_order);
		ConfirmOrderProductActivity confirm = next(pick, ConfirmOrderProductActivity.class);
		((EditText) confirm.findViewById(R.id.orderTransportAutoCompletTextView)).setText("Express Road Lines");
		((EditText) confirm.findViewById(R.id.orderDispatchPeriodEditText)).setText("3 days");

		// Home on the confirm screen starts a new product selection screen, and the confirm screen
		// is paused as leaving it would pause it on a device.
		click(confirm, android.R.id.home);
		waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		getInstrumentation().callActivityOnPause(confirm);
		pick = next(confirm, SelectProductActivity.class);
		// Only Fasteners are shown here, so the pliers row is not on screen, yet its quantity and
		// discount must come back from the saved draft.
		category(pick, "Fasteners");
		click(pick, R.id.menu_go_to_order);
		ConfirmOrderProductActivity again = next(pick, ConfirmOrderProductActivity.class);
		assertEquals("Express Road Lines", text(again, R.id.orderTransportAutoCompletTextView));
		assertEquals("3 days", text(again, R.id.orderDispatchPeriodEditText));
		// 3 pliers at 275.0 with a 10.0 discount, as picked before going back.
		assertTrue(AppStart.screenText(again).contains("[CP-008] Combination Pliers 8in\nTextView: 3.0\nTextView: 275.0\nTextView: 10.0"));
	}

	/**
	 * With no active category (the company deactivated both, as the receive sync writes it) the
	 * screen says so and hides its order actions, so search cannot reach the missing list.
	 */
	@Test
	public void withoutCategoriesTheOrderActionsAreHidden() {
		FragmentChangeActivity main = loginFirstTime();
		LocalDatabase db = new LocalDatabase(app()).open();
		db.updateProductCategory(1, "Fasteners", null, null, 1, 1);
		db.updateProductCategory(2, "Hand Tools", null, null, 1, 2);
		// Both seeded categories are now stored as deactivated.
		db.close();
		SelectProductActivity pick = newOrder(main);
		String screen = AppStart.screenText(pick);
		assertTrue(screen, screen.contains(pick.getString(R.string.error_no_category)));
		// No Search action is on the screen, so search cannot reach the missing list.
		assertFalse(screen, screen.contains("Search"));
	}

	/** The transport suggestions still come when the screen's database was closed by a pause. */
	@Test
	public void transportSuggestionsReopenTheClosedDatabase() {
		SelectProductActivity pick = newOrder(loginFirstTime());
		quantity(pick, "Hex Bolt", "100");
		click(pick, R.id.menu_go_to_order);
		ConfirmOrderProductActivity confirm = next(pick, ConfirmOrderProductActivity.class);
		// The pause closes the screen's database before the transport is typed.
		getInstrumentation().callActivityOnPause(confirm);
		AutoCompleteTextView transport = (AutoCompleteTextView) confirm.findViewById(R.id.orderTransportAutoCompletTextView);
		transport.setText("Expr");
		// One stored transport matches "Expr", so the suggestion list holds exactly one entry.
		waitFor(() -> transport.getAdapter().getCount() == 1);
	}

	/** Opened with no saved product array (the product preferences cleared), the confirm screen lists nothing. */
	@Test
	public void confirmScreenWithoutASavedProductArrayListsNothing() {
		// Built with no intent and no saved products, so the confirm screen lists no rows.
		ConfirmOrderProductActivity confirm = Robolectric.buildActivity(ConfirmOrderProductActivity.class).setup().get();
		assertEquals(0, ((ViewGroup) confirm.findViewById(R.id.displayProductList)).getChildCount());
	}

	/** Search rules: special characters are refused, and a search keeps to the chosen category. */
	@Test
	public void searchRefusesSpecialCharactersAndKeepsToTheCategory() {
		SelectProductActivity pick = newOrder(loginFirstTime());
		search(pick, "%%");
		assertEquals("Special Characters not Allowed", ShadowToast.getTextOfLatestToast());
		// The refused query is also cleared from the search box.
		assertEquals("", pick.searchView.getQuery().toString());

		category(pick, "Fasteners");
		// The hammer belongs to Hand Tools, so a search within Fasteners finds nothing and hides
		// the grid.
		search(pick, "hammer");
		assertEquals(pick.getString(R.string.error_no_products_available_for_this_category),
				text(pick, R.id.productIfNoAvailable));
		assertEquals(View.GONE, pick.productGrid.getVisibility());
	}

	/** Go to order needs a product with a quantity, also after a quantity was cleared again. */
	@Test
	public void goingToTheOrderNeedsAQuantity() {
		SelectProductActivity pick = newOrder(loginFirstTime());
		click(pick, R.id.menu_go_to_order);
		assertEquals("No Product Selected", ShadowToast.getTextOfLatestToast());
		quantity(pick, "Hex Bolt", "5");
		// Clearing the quantity takes the product out of the selection again.
		quantity(pick, "Hex Bolt", "");
		ShadowToast.reset();
		click(pick, R.id.menu_go_to_order);
		assertEquals("No Product Selected", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pick).peekNextStartedActivity());
	}

	/** Past 99,999 the stock line counts thousands. */
	@Test
	public void largeStocksShowInThousands() {
		// Products 101 and 102 are the Hex Bolt and the Wood Screw: 250000 shows as 250k+ and
		// 12500000 as 12500k+, the stock divided by 1000.
		server.updateProduct(101, "stock", 250000);
		server.updateProduct(102, "stock", 12500000);
		SelectProductActivity pick = newOrder(loginFirstTime());
		assertEquals("Stock: 250k+", text(row(pick, "Hex Bolt"), R.id.productStockTextView));
		assertEquals("Stock: 12500k+", text(row(pick, "Wood Screw"), R.id.productStockTextView));
	}

	/** Orders → add new order; waits for the first products or the note that there are none. */
	static SelectProductActivity newOrder(FragmentChangeActivity main) {
		click(main, R.id.menu_order_add_new);
		SelectProductActivity pick = next(main, SelectProductActivity.class);
		// A screen with no products never fills the grid, so the note is the other way the wait
		// can end.
		waitFor(() -> pick.productGrid.getChildCount() > 0 || pick.findViewById(R.id.productIfNoAvailable).isShown());
		return pick;
	}

	/** A new order of 2 claw hammers and 10 wood screws, confirmed and saved; returns the Orders screen. */
	static FragmentChangeActivity saveOrder(FragmentChangeActivity main, String transport, String dispatch, String others) {
		SelectProductActivity pick = newOrder(main);
		category(pick, "Hand Tools");
		quantity(pick, "Claw Hammer", "2");
		category(pick, "Fasteners");
		quantity(pick, "Wood Screw", "10");
		click(pick, R.id.menu_go_to_order);
		ConfirmOrderProductActivity confirm = next(pick, ConfirmOrderProductActivity.class);
		((EditText) confirm.findViewById(R.id.orderTransportAutoCompletTextView)).setText(transport);
		((EditText) confirm.findViewById(R.id.orderDispatchPeriodEditText)).setText(dispatch);
		((EditText) confirm.findViewById(R.id.orderOthersEditText)).setText(others);
		click(confirm, R.id.menu_orderproductFinal);
		// The same ProgressDialog skip as in the login tests, since the save task's progress
		// dialog is also an AlertDialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your Order Saved Successfully.", shadowOf(saved).getMessage());
		saved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// OK on the saved message returns to Orders.
		return next(confirm, FragmentChangeActivity.class);
	}

	private static void category(SelectProductActivity pick, String name) {
		// The loop does not stop at a match, so with duplicate descriptions the last match is
		// selected.
		for (int i = 0; i < pick.categorySpinner.getCount(); i++) {
			if (((OrderLine) pick.categorySpinner.getItemAtPosition(i)).getDescription().equals(name)) {
				pick.categorySpinner.setSelection(i);
			}
		}
		// Waits only until the grid has rows.
		waitFor(() -> pick.productGrid.getChildCount() > 0);
	}

	private static void search(SelectProductActivity pick, String query) {
		pick.searchView.setQuery(query, false);
		// Always true: it just idles the looper so the query listener's work runs.
		waitFor(() -> true);
	}

	private static List<String> names(SelectProductActivity pick) {
		List<String> names = new java.util.ArrayList<>();
		for (int i = 0; i < pick.productGrid.getChildCount(); i++) {
			// Reads only rows laid out in the grid, not every product of the list.
			names.add(text(pick.productGrid.getChildAt(i), R.id.productNameTextView));
		}
		return names;
	}

	private static View row(SelectProductActivity pick, String name) {
		// A substring match, so "Hex Bolt" finds "[HB-840] Hex Bolt M8x40". It also waits in case
		// the row is not laid out yet.
		waitFor(() -> names(pick).stream().anyMatch(n -> n.contains(name)));
		for (int i = 0; i < pick.productGrid.getChildCount(); i++) {
			View row = pick.productGrid.getChildAt(i);
			if (text(row, R.id.productNameTextView).contains(name)) {
				return row;
			}
		}
		// Reached only if the row left the grid between the wait and the loop.
		return null;
	}

	private static void quantity(SelectProductActivity pick, String name, String qty) {
		((EditText) row(pick, name).findViewById(R.id.productQuantityValue)).setText(qty);
	}
}
