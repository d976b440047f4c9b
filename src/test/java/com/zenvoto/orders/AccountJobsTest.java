/*
 * Covers the account screens reached from the main screen's slide menu: reports, password change,
 * settings, contact and help. openScreen starts FragmentChangeActivity with a slide-menu position
 * in its intent, and each test then reads the fragment or views that position shows. rows and
 * lastRow read a report list through its adapter rather than its laid-out children, so rows off
 * screen count too. The help tests watch the document appear in the login activity's cache folder;
 * one points WebServiceClient.baseHost at a local socket that cuts the reply short and restores it
 * afterwards, so the next fetch reaches the test server.
 */
package com.zenvoto.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.koops.rmeng.customer.R;
import com.zenvoto.HostedTest;
import com.zenvoto.activities.FragmentChangeActivity;
import com.zenvoto.activities.LoginActivity;
import com.zenvoto.activities.SelectProductActivity;
import com.zenvoto.api.WebServiceClient;
import com.zenvoto.database.LocalDatabase;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class AccountJobsTest extends HostedTest {

	/** Opens the main screen on a slide-menu position, as the app's notifications do. */
	private static FragmentChangeActivity openScreen(int position) {
		// The "position" extra picks the slide-menu entry: 3 reports, 4 password change, 5
		// settings and 0 the screen with Contact and Help, as the tests below use them.
		Intent intent = new Intent(app(), FragmentChangeActivity.class).putExtra("position", position);
		FragmentChangeActivity main = Robolectric.buildActivity(FragmentChangeActivity.class, intent).setup().get();
		// The condition is true at once, so this waits on no state of the screen.
		waitFor(() -> true);
		return main;
	}

	private static String rows(View page) {
		ListView list = (ListView) page.findViewById(android.R.id.list);
		StringBuilder text = new StringBuilder();
		// The visibility check sits in the loop condition, so a hidden list gives "" rather than
		// its rows.
		for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
			// Each row is built without a recycled view, so positions beyond the screen are read
			// as well.
			View row = list.getAdapter().getView(i, null, list);
			// Each row adds "name quantity;", for example "Claw Hammer 500g 6;".
			text.append(((TextView) row.findViewById(R.id.reportProductName)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.reportProductQuantity)).getText()).append(';');
		}
		return text.toString();
	}

	@Test
	public void reportsShowTheProductsOfTheLastOrderTheLastThreeMonthsAndAll() {
		loginFirstTime();
		// The reports fragment is the one in the content frame of the screen opened at position 3.
		HistoryFragment reports = (HistoryFragment) openScreen(3).getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Three tabs: last order, last three months and all orders.
		assertEquals(3, reports.actionBar.getTabCount());

		// The first tab, the last order, is already laid out when the screen opens.
		assertEquals("Claw Hammer 500g 6;", rows(reports.lastOrderFragment.getView()));
		reports.actionBar.selectTab(reports.actionBar.getTabAt(2));
		// The all-orders page is created only after its tab is selected, so its view is null until
		// then.
		waitFor(() -> reports.allOrdersFragment.getView() != null);
		assertEquals(2, reports.pager.getCurrentItem());
		String all = rows(reports.allOrdersFragment.getView());
		assertTrue(all, all.startsWith("Wood Screw 4x30 1000;Hex Bolt M8x40 700;"));
		// The last-three-months tab is expected to list exactly the same rows as all orders.
		assertEquals(all, rows(reports.last3MonthsFragment.getView()));
	}

	/** 20,000 products on one order of today: the reports' lists read far past their first cursor window. */
	@Test
	public void longReportsReadTheirLastRows() {
		loginFirstTime();
		LocalDatabase db = new LocalDatabase(app());
		db.open();
		// The recursive query counts 1 to 20000, so the new products take server ids 100001 to
		// 120000 and names ending in their number.
		db.database.execSQL("WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 20000) "
				+ "INSERT INTO product(server_id, name, code, status) SELECT 100000 + i, 'Stainless steel hex head bolt, pack of ' || i, 'SB-' || i, 0 FROM n");
		// Order 9001 is dated now, so it is both the last order and inside the last three months.
		db.insertOrderTab(9001, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), 11, "", "open", "7 days", "City Carriers", "", 1, null, null);
		// One line per added product, picked by server id above 100000, each for quantity 1 at
		// rate 2.5.
		db.database.execSQL("INSERT INTO order_product(order_id, product_id, quantity, rate, discount, status) SELECT 9001, server_id, 1, 2.5, 0, 0 FROM product WHERE server_id > 100000");
		db.close();
		HistoryFragment reports = (HistoryFragment) openScreen(3).getSupportFragmentManager().findFragmentById(R.id.content_frame);

		assertTrue(lastRow(reports.lastOrderFragment.getView()).startsWith("Stainless steel hex head bolt, pack of "));
		assertTrue(lastRow(reports.last3MonthsFragment.getView()).startsWith("Stainless steel hex head bolt, pack of "));
		reports.actionBar.selectTab(reports.actionBar.getTabAt(2));
		waitFor(() -> reports.allOrdersFragment.getView() != null);
		assertTrue(lastRow(reports.allOrdersFragment.getView()).startsWith("Stainless steel hex head bolt, pack of "));
	}

	private static String lastRow(View page) {
		ListView list = (ListView) page.findViewById(android.R.id.list);
		// Position count - 1 is built without a recycled view, so the last row is read wherever
		// the list is scrolled.
		return ((TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.reportProductName)).getText().toString();
	}

	@Test
	public void changingThePasswordChecksTheFieldsAndTheNewPasswordLogsIn() {
		loginFirstTime();
		FragmentChangeActivity main = openScreen(4);
		EditText email = (EditText) main.findViewById(R.id.changeEmailOld);
		EditText old = (EditText) main.findViewById(R.id.changePasswordOld);
		EditText fresh = (EditText) main.findViewById(R.id.changePasswordNew);
		EditText confirm = (EditText) main.findViewById(R.id.changePasswordConfirm);
		// The email field starts filled with the logged-in account's email.
		assertEquals(server.email(), email.getText().toString());

		old.setText("wrong");
		fresh.setText("new-secret");
		confirm.setText("new-secret");
		main.findViewById(R.id.changePasswordButton).performClick();
		// A wrong old password is flagged on its own field while new and confirmation still match.
		assertEquals("Old Password is wrong", old.getError());

		old.setText(server.password());
		confirm.setText("other");
		main.findViewById(R.id.changePasswordButton).performClick();
		// With the old password right, a mismatch is flagged on the confirmation field instead.
		assertEquals("Password not Match", confirm.getError());

		confirm.setText("new-secret");
		main.findViewById(R.id.changePasswordButton).performClick();
		// A successful change ends at the login screen, and the server then holds the new
		// password.
		LoginActivity login = next(main, LoginActivity.class);
		assertEquals("new-secret", server.password());

		login(login, server.email(), "new-secret");
		// The new password logs in, shown by the main screen starting.
		next(login, FragmentChangeActivity.class);
	}

	@Test
	public void hidingPricesInSettingsHidesThemOnTheProductList() {
		loginFirstTime();
		FragmentChangeActivity main = openScreen(5);
		((CheckBox) main.findViewById(R.id.checkBoxProductPriceSetting)).performClick();

		// The product screen is built after the checkbox click, so it reads the setting just
		// changed.
		Activity products = Robolectric.buildActivity(SelectProductActivity.class).setup().get();
		waitFor(() -> ((android.widget.GridView) products.findViewById(R.id.productList)).getAdapter().getCount() > 0);
		android.widget.GridView list = (android.widget.GridView) products.findViewById(R.id.productList);
		View row = list.getAdapter().getView(0, null, list);
		// INVISIBLE hides the field but keeps its space in the row.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.productEditTextViewAbove).getVisibility());
	}

	@Test
	public void contactShowsTheCompanyAndTheSlideMenuOffersHelp() {
		loginFirstTime();
		FragmentChangeActivity main = openScreen(0);
		main.findViewById(R.id.buttonContact).performClick();
		waitFor(() -> main.findViewById(R.id.infoCompanyName) != null);
		assertEquals("Sunrise Hardware Co.", ((TextView) main.findViewById(R.id.infoCompanyName)).getText().toString());
		assertEquals("Plot 7, Industrial Estate, Naroda", ((TextView) main.findViewById(R.id.infoCompanyAddress)).getText().toString());
		main.findViewById(R.id.textViewKevalamSoftware).performClick();
		// The link is handed to another app as a view intent.
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());

		main.findViewById(R.id.buttonHelp).performClick();
		// Help in the slide menu only shows this notice.
		assertEquals("Help will be available coming soon.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpFromTheActionBarFetchesTheHelpDocument() throws Exception {
		LoginActivity login = openLogin();
		// The menu item is passed straight to the handler, as a tap on it would be.
		login.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help));
		assertEquals("Help will be available coming soon.", ShadowToast.getTextOfLatestToast());
		// External storage is not mounted on this host, so the document goes to the cache folder.
		File pdf = new File(login.getCacheDir(), "O2PS.pdf");
		waitFor(() -> pdf.length() > 0);
		// The cached copy has to match the server's file byte for byte.
		assertArrayEquals(server.file("help/OOPSC.pdf"), Files.readAllBytes(pdf.toPath()));
	}

	/** A help document cut off by a dropped connection is not kept, so the next Help fetches it whole. */
	@Test
	public void helpDocumentCutOffMidwayIsFetchedAgain() throws Exception {
		LoginActivity login = openLogin();
		File pdf = new File(login.getCacheDir(), "O2PS.pdf");
		// Kept so the finally block can restore it for the second fetch and for later tests.
		String host = WebServiceClient.baseHost;
		// Port 0 takes any free port; the socket is bound to the loopback address with a backlog
		// of 50.
		try (ServerSocket dropping = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
			WebServiceClient.baseHost = "http://127.0.0.1:" + dropping.getLocalPort();
			login.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help));
			try (Socket help = dropping.accept()) {
				// Reads the request one byte at a time until the blank line that ends its headers.
				for (String request = ""; !request.endsWith("\r\n\r\n");)
					request += (char) help.getInputStream().read();
				// A chunked reply with one 12-byte chunk (hex c) and no closing zero-size chunk;
				// closing the socket then cuts the body short.
				help.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\nc\r\n%PDF-1.4 cut\r\n".getBytes());
			}
		} finally {
			WebServiceClient.baseHost = host;
		}
		CountDownLatch done = new CountDownLatch(1);
		// A task queued on the serial executor runs only after those queued there before it, so
		// awaiting this one means every earlier task on that executor has ended.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await();
		// The second fetch reaches the test server, since baseHost has been restored.
		login.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help));
		// Waiting for the full length shows that the cut-off file was not kept as finished.
		waitFor(() -> pdf.length() == server.file("help/OOPSC.pdf").length);
		assertArrayEquals(server.file("help/OOPSC.pdf"), Files.readAllBytes(pdf.toPath()));
	}
}
