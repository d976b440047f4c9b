/*
 * Checks how the app reacts to connectivity broadcasts: losing both networks stops the two timers
 * and the two sync services, and the networks' return starts both timers again unless a new online
 * login is pending.
 */
package com.zenvoto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.zenvoto.config.BaseApplication;
import com.zenvoto.syncdata.BackgroundTest;
import com.zenvoto.syncdata.CheckAutoSyncReceivingOrder;
import com.zenvoto.syncdata.CheckAutoSyncSendingOrder;
import com.zenvoto.syncdata.ReceivingOrderService;
import com.zenvoto.syncdata.SendingOrderService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class ConnectivityWatcherTest extends BackgroundTest {

	/**
	 * The services reported as running and then expected to stop, in this order.
	 */
	private static final List<Class<?>> SYNC_SERVICES = List.of(CheckAutoSyncReceivingOrder.class,
			CheckAutoSyncSendingOrder.class, ReceivingOrderService.class, SendingOrderService.class);

	/** Wi-Fi and mobile data go up or down, and the system broadcasts the change. */
	private static void network(boolean on) {
		ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi and mobile get the same state, so no network is left in the other state.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE })
			shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
					: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, on));
		// Idling the main looper delivers the broadcast to its receivers before this method
		// returns, so the assertions see its effects.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theSyncServicesStopWhenTheNetworkGoesAndStartWhenItComesBack() {
		login();
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
		for (Class<?> service : SYNC_SERVICES) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app(), service);
			running.add(info);
		}
		// The activity manager reports all four services as running while the network goes down.
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);

		network(false);
		for (Class<?> service : SYNC_SERVICES)
			assertEquals(service.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		network(true);
		// started() also checks the class, so the receiving timer must start before the sending
		// one.
		started(CheckAutoSyncReceivingOrder.class);
		started(CheckAutoSyncSendingOrder.class);

		// While the server wants a new online login, the network's return starts nothing.
		data().edit().putBoolean(BaseApplication.serverLoginKey, true).commit();
		network(true);
		assertNull(shadowOf(app()).peekNextStartedService());
	}
}
