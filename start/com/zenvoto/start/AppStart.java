package com.zenvoto.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvoto.api.WebServiceClient;
import com.zenvoto.webservice.CompanyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of starting the app, with Robolectric as the Android host: starts the web-service
 * replacement, points the app at it, grants the permissions the manifest asks for (as an install
 * does) and launches the manifest's launcher activity, printing what its screen shows.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/** Starts the web-service replacement, points the app at it and grants the manifest's permissions. */
	public static CompanyServer host() throws Exception {
		CompanyServer server = CompanyServer.start();
		WebServiceClient.baseHost = server.host();
		WebServiceClient.baseUrl = server.host() + "ws_customer/1.0/ws/";
		WebServiceClient.attachmentUrl = server.host() + "assets/message_attachment/";
		Application app = RuntimeEnvironment.getApplication();
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);
		return server;
	}

	/** The activity that the launcher starts. */
	public static Intent launcherIntent() {
		Application app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/** The texts that a screen shows, one a line. */
	public static String screenText(Activity activity) {
		StringBuilder text = new StringBuilder(activity.getTitle() + "\n");
		appendText(activity.getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void appendText(View view, StringBuilder text) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			String shown = textView.getText().length() > 0 || !(view instanceof EditText) ? textView.getText().toString()
					: "[" + textView.getHint() + "]";
			if (!shown.isEmpty()) {
				text.append(view.getClass().getSimpleName()).append(": ").append(shown).append('\n');
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				appendText(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	@Test
	public void start() throws Exception {
		CompanyServer server = host();
		System.out.println("Web service replacement at " + server.host());
		Intent launch = launcherIntent();
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println(screenText(activity));
		server.stop();
	}
}
