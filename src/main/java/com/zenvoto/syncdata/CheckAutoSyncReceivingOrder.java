/*
 * Keeps a periodic check for incoming orders running while the service lives. Each start replaces
 * any earlier Timer with a fresh one, and destroying the service cancels it, so the field holds at
 * most one active Timer.
 */
package com.zenvoto.syncdata;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.zenvoto.config.BaseApplication;

import java.util.Timer;

public class CheckAutoSyncReceivingOrder extends Service {

	Timer timer;


	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		if(timer!=null){
            timer.cancel();
        }
		Log.d(BaseApplication.logTag, "Stopping Receiving...");	
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		
		 if(timer!=null){
	            timer.cancel();
	            Log.i(BaseApplication.logTag, "OLD TIMER CANCELLED>>>");
	        }

		 timer = new Timer();
		 // Delay 0 runs the first check at once, then every 60*1000 = 60000 ms, one minute.
		 timer.schedule(new ReceivingOrderSyncTask(this),0,60*1000);
	}

}
