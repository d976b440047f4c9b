package com.zenvoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.koops.rmeng.customer.R;
import com.zenvoto.activities.DeviceStatusActivity;
import com.zenvoto.activities.FragmentChangeActivity;
import com.zenvoto.activities.LoginActivity;
import com.zenvoto.config.BaseApplication;
import com.zenvoto.start.AppStart;
import com.zenvoto.syncdata.SendingOrderService;
import com.zenvoto.webservice.CompanyServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Tests that run the app against the web-service replacement, started as AppStart starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {

	protected CompanyServer server;

	@Before
	public void startHost() throws Exception {
		server = AppStart.host();
	}

	@After
	public void stopHost() {
		server.stop();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, letting background work go on meanwhile. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Waits for the activity that `from` starts, checks its class and opens it. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static LoginActivity openLogin() {
		return Robolectric.buildActivity(LoginActivity.class, AppStart.launcherIntent()).setup().get();
	}

	/** Types the credentials and presses Login. */
	public static void login(LoginActivity activity, String email, String password) {
		((EditText) activity.findViewById(R.id.edittext_login_username)).setText(email);
		((EditText) activity.findViewById(R.id.edittext_login_password)).setText(password);
		activity.findViewById(R.id.button_login).performClick();
	}

	public static String deviceId() {
		return BaseApplication.getDeviceUuid(app());
	}

	/**
	 * The first login of this device: it registers, the company approves it, and the next login
	 * runs the first sync and opens the main screen.
	 */
	public FragmentChangeActivity loginFirstTime() {
		LoginActivity login = openLogin();
		login(login, server.email(), server.password());
		DeviceStatusActivity status = next(login, DeviceStatusActivity.class);
		status.findViewById(R.id.btnSendRequest).performClick();
		next(status, DeviceStatusActivity.class);
		server.setDeviceStatus(deviceId(), 1);
		login = openLogin();
		login(login, server.email(), server.password());
		FragmentChangeActivity main = next(login, FragmentChangeActivity.class);
		assertNotNull(main.findViewById(R.id.content_frame));
		return main;
	}

	public static View view(Activity activity, int id) {
		return activity.findViewById(id);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The app's "data" preferences. */
	public static SharedPreferences data() {
		return app().getSharedPreferences(BaseApplication.dataKey, Context.MODE_PRIVATE);
	}

	/** Presses an action-bar item, through ActionBarSherlock's own dispatch. */
	public static void click(Activity activity, int item) {
		shadowOf(activity).clickMenuItem(item);
		waitFor(() -> true);
	}

	/** Runs the sending sync service once, as its timer task starts it, until it stops itself. */
	public static void sendingSync() {
		ServiceController<SendingOrderService> service = Robolectric.buildService(SendingOrderService.class).create();
		service.startCommand(0, 1);
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
	}

	/**
	 * Runs the step, then waits the given time, failing if a thread of the app ends in an uncaught
	 * exception meanwhile, as crashes the app on a device.
	 */
	public static void noCrashWithin(long millis, Runnable step) {
		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		try {
			step.run();
			long end = System.currentTimeMillis() + millis;
			waitFor(() -> crash[0] != null || System.currentTimeMillis() > end);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertNull(crash[0]);
	}
}
