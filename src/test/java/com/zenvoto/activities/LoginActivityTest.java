package com.zenvoto.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.koops.rmeng.customer.R;
import com.zenvoto.start.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void launcherOpensTheLoginScreen() throws Exception {
		Activity activity = Robolectric.buildActivity(LoginActivity.class, AppStart.launcherIntent()).setup().get();

		assertTrue(activity.findViewById(R.id.edittext_login_username) instanceof EditText);
		assertTrue(activity.findViewById(R.id.edittext_login_password) instanceof EditText);
		Button login = (Button) activity.findViewById(R.id.button_login);
		assertTrue(login.isEnabled());
		assertEquals(LoginActivity.class.getName(), AppStart.launcherIntent().getComponent().getClassName());
	}
}
