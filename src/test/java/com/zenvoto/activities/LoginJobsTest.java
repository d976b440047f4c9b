/*
 * Robolectric tests of the login screen against the hosted replacement server. They cover the
 * first login with device registration, offline login against the local user copy, forgot
 * password, the device approval states and form checks. A server outage is made by pointing
 * WebServiceClient.baseUrl at port 1 of the loopback address, so requests fail as on a device with
 * no connection; each test puts the saved URL back before it goes online again. The helpers wait
 * on the latest toast or alert dialog, because the login tasks answer on the main looper.
 */
package com.zenvoto.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import com.koops.rmeng.customer.R;
import com.zenvoto.HostedTest;
import com.zenvoto.api.WebServiceClient;
import com.zenvoto.config.BaseApplication;
import com.zenvoto.database.LocalDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class LoginJobsTest extends HostedTest {

	/** Waits for the alert dialog that answers a task, past the task's progress dialog. */
	private static AlertDialog answerDialog() {
		// ProgressDialog is a subclass of AlertDialog, so until the answer appears the task's
		// progress dialog is itself the latest alert dialog and has to be skipped.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Logs in and waits for the toast that answers it. */
	private static String loginToast(String email, String password) {
		// Cleared first so that the wait below ends only on a toast raised by this login, not on
		// one left from an earlier step.
		ShadowToast.reset();
		LoginActivity login = openLogin();
		login(login, email, password);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void firstLoginOnANewDeviceSyncsEveryTableAndOpensOrders() {
		loginFirstTime();

		LocalDatabase db = new LocalDatabase(app());
		db.open();
		Cursor user = db.getUserByName(server.email());
		// The first sync wrote exactly one local user row for the login email, and the device
		// status 1 that loginFirstTime set on the server.
		assertEquals(1, user.getCount());
		assertEquals(1, db.getDeviceStatus(deviceId()));
		assertEquals("Greenfield Traders", db.getAccountName());
		db.close();
		// The account id 11 and the account name above come from the hosted server's seeded
		// account.
		assertEquals(11, data().getInt(BaseApplication.accountIdKey, 0));
	}

	@Test
	public void offlineLoginChecksTheLocalCopyAndAForcedLoginGoesOnline() {
		loginFirstTime();
		String serverUrl = WebServiceClient.baseUrl;
		// From here every request fails, so a login can only be checked against the local copy the
		// first sync stored.
		WebServiceClient.baseUrl = "http://127.0.0.1:1/";

		// Offline, a wrong password and an unknown email give different toasts, while the right
		// credentials still open the main screen.
		assertEquals("Your Username or password is wrong.", loginToast(server.email(), "wrong"));
		assertEquals("User not Exist", loginToast("nobody@example.com", "x"));
		LoginActivity login = openLogin();
		login(login, server.email(), server.password());
		next(login, FragmentChangeActivity.class);
		assertEquals("Login Successfully", ShadowToast.getTextOfLatestToast());

		LocalDatabase db = new LocalDatabase(app());
		db.open();
		// Rewrites the local user row so that the offline check reports the account as
		// deactivated.
		db.updateUserByServerId(5, 11, server.email(), server.password(), 1, "");
		db.close();
		assertEquals("Company deactivated your account. Contact your company.", loginToast(server.email(), server.password()));
		// The deactivated answer also sets the flag that sends the next login to the server, so
		// the following attempt fails on the unreachable URL instead of checking locally.
		assertTrue(data().getBoolean(BaseApplication.serverLoginKey, false));
		assertEquals("Something going wrong, Try Again.", loginToast(server.email(), server.password()));

		WebServiceClient.baseUrl = serverUrl;
		login = openLogin();
		login(login, server.email(), server.password());
		next(login, FragmentChangeActivity.class);
		// A successful online login clears the flag again.
		assertFalse(data().getBoolean(BaseApplication.serverLoginKey, true));
		db.open();
		Cursor user = db.getUserByName(server.email());
		user.moveToFirst();
		// The online login overwrote the local user row, so the deactivated status written above
		// is gone.
		assertEquals(0, user.getInt(user.getColumnIndex(LocalDatabase.usersStatusColumn)));
		db.close();
	}

	@Test
	public void forgotPasswordSendsTheMailAndOkClosesBothDialogs() {
		LoginActivity login = openLogin();
		login.findViewById(R.id.textViewForgotPassword).performClick();
		Dialog forgot = ShadowDialog.getLatestDialog();
		EditText email = (EditText) forgot.findViewById(R.id.forgotUserNameTextView);
		forgot.findViewById(R.id.forgotPasswordSendMailButton).performClick();
		// Pressing send with the field empty sets the field error and sends nothing.
		assertEquals("Required", email.getError());

		String serverUrl = WebServiceClient.baseUrl;
		WebServiceClient.baseUrl = "http://127.0.0.1:1/";
		email.setText(server.email());
		forgot.findViewById(R.id.forgotPasswordSendMailButton).performClick();
		// The toast is waited for, not read at once, because the mail request answers from a
		// background task.
		waitFor(() -> "Something going wrong, Try Again.".equals(ShadowToast.getTextOfLatestToast()));
		WebServiceClient.baseUrl = serverUrl;

		email.setText("nobody@example.com");
		forgot.findViewById(R.id.forgotPasswordSendMailButton).performClick();
		// An email the server does not know is answered with an Error dialog.
		assertEquals("Error", shadowOf(answerDialog()).getTitle());
		// Cleared so that the next answerDialog call waits for a new dialog instead of returning
		// the Error one.
		ShadowAlertDialog.reset();

		email.setText(server.email());
		forgot.findViewById(R.id.forgotPasswordSendMailButton).performClick();
		AlertDialog result = answerDialog();
		assertEquals("Check your mail", shadowOf(result).getTitle());
		// OK on the result dialog also closes the forgot password dialog under it.
		result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !forgot.isShowing());
		// A mailed reset also sets the flag that makes the next login go to the server.
		assertTrue(data().getBoolean(BaseApplication.serverLoginKey, false));
	}

	/** Once approved, a first login or first sync that gets no answer stays on the login screen. */
	@Test
	public void anUnregisteredDeviceRegistersAndWaitsUntilTheCompanyApprovesIt() {
		LoginActivity login = openLogin();
		login(login, server.email(), server.password());
		DeviceStatusActivity status = next(login, DeviceStatusActivity.class);
		assertEquals("Greenfield Traders", ((TextView) status.findViewById(R.id.tvAccountName)).getText().toString());
		status.findViewById(R.id.btnSendRequest).performClick();
		DeviceStatusActivity pending = next(status, DeviceStatusActivity.class);
		assertEquals(pending.getString(R.string.register_response_pending_string),
				((TextView) pending.findViewById(R.id.tvRegisterResponseDetails)).getText().toString());
		// The registration request shows on the server as a device row with status 0, which the
		// screen reports as pending.
		assertEquals(0, (int) server.rows("account_device").get(0).optInt("status"));

		// With status 2 the next login opens the status screen again, but without the request
		// button.
		server.setDeviceStatus(deviceId(), 2);
		login = openLogin();
		login(login, server.email(), server.password());
		DeviceStatusActivity inactive = next(login, DeviceStatusActivity.class);
		assertNull(inactive.findViewById(R.id.btnSendRequest));
		assertEquals("Greenfield Traders", ((TextView) inactive.findViewById(R.id.tvAccountName)).getText().toString());

		// Status 1 approves the device, yet the login still fails with the generic toast while the
		// server is unreachable.
		server.setDeviceStatus(deviceId(), 1);
		String serverUrl = WebServiceClient.baseUrl;
		WebServiceClient.baseUrl = "http://127.0.0.1:1/";
		assertEquals("Something going wrong, Try Again.", loginToast(server.email(), server.password()));

		// A first sync that gets no answer opens nothing and keeps nothing, so the next login syncs.
		WebServiceClient.baseUrl = serverUrl;
		// With background work run inline, the login request completes inside login(...) while the
		// URL is still good. The sync it triggers runs only when waitFor idles the main looper, by
		// which time the URL below is broken.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the login is answered before the sync starts
		login = openLogin();
		login(login, server.email(), server.password());
		WebServiceClient.baseUrl = "http://127.0.0.1:1/";
		waitFor(() -> "Synchronization failed, Try again.".equals(ShadowToast.getTextOfLatestToast()));
		// The failed sync opens no screen and turns the button on again, so the same screen can
		// retry.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(login.findViewById(R.id.button_login).isEnabled());
		WebServiceClient.baseUrl = serverUrl;
		login(login, server.email(), server.password());
		next(login, FragmentChangeActivity.class);
		LocalDatabase db = new LocalDatabase(app());
		db.open();
		// The retry ran the full first sync, which leaves exactly one local user row.
		assertEquals(1, db.getUserByName(server.email()).getCount());
		db.close();
	}

	@Test
	public void theLoginFormRefusesAnEmptyFieldAndAnInvalidEmail() {
		LoginActivity login = openLogin();
		EditText email = (EditText) login.findViewById(R.id.edittext_login_username);
		EditText password = (EditText) login.findViewById(R.id.edittext_login_password);
		login(login, "", "secret");
		assertEquals("Required...", email.getError());
		login(login, "not-an-email", "secret");
		assertEquals("Invalid Email", email.getError());
		login(login, server.email(), "");
		assertEquals("Required...", password.getError());
		// None of the refused forms turns the button off or opens a screen.
		assertTrue(login.findViewById(R.id.button_login).isEnabled());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
