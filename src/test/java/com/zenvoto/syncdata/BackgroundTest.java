package com.zenvoto.syncdata;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.zenvoto.HostedTest;
import com.zenvoto.activities.FragmentChangeActivity;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** Runs the app's background services as Android would: started services are taken from what the app started. */
public abstract class BackgroundTest extends HostedTest {

	/** The intents with which the first sync started the two timer services. */
	protected Intent receivingTimer, sendingTimer;

	/** The first login, taking the two timer services that its first sync starts. */
	protected FragmentChangeActivity login() {
		FragmentChangeActivity main = loginFirstTime();
		receivingTimer = started(CheckAutoSyncReceivingOrder.class);
		sendingTimer = started(CheckAutoSyncSendingOrder.class);
		return main;
	}

	/** Waits for the next service the app starts, checks its class and returns its intent. */
	protected static Intent started(Class<? extends Service> type) {
		waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
		Intent intent = shadowOf(app()).getNextStartedService();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Starts a CheckAutoSync service with the app's intent; its timer's first run (at once) starts the sync service. */
	protected static Intent tick(Class<? extends Service> timer, Intent start, Class<? extends Service> sync) {
		ServiceController<? extends Service> service = Robolectric.buildService(timer, start).create().startCommand(0, 1);
		Intent intent = started(sync);
		service.destroy();
		return intent;
	}

	/** Runs one intent through an IntentService and waits until its worker thread has finished it. */
	protected static void run(Class<? extends IntentService> type, Intent intent) {
		ServiceController<? extends IntentService> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
	}

	/** The system reports the activity's task on top, as it does while the user is in the app. */
	protected static void foreground(Activity activity) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = activity.getComponentName();
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
	}
}
