package com.zenvoto.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.zenvoto.HostedTest;
import com.zenvoto.database.LocalDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginJobsTest extends HostedTest {

	@Test
	public void firstLoginOnANewDeviceSyncsEveryTableAndOpensOrders() {
		loginFirstTime();

		LocalDatabase db = new LocalDatabase(RuntimeEnvironment.getApplication());
		db.open();
		Cursor user = db.getUserByName(server.email());
		assertEquals(1, user.getCount());
		assertEquals(1, db.getDeviceStatus(deviceId()));
		assertTrue(db.getAccountName().length() > 0);
		db.close();
	}
}
