/*
 * Runs on the sending service's Timer thread each tick. It starts SendingOrderService through the
 * owning service only when InternetConnection.isConnected reports a network and the
 * rmengcust.sqlite database file exists.
 */
package com.zenvoto.syncdata;

import android.content.Intent;
import android.util.Log;

import com.zenvoto.config.BaseApplication;
import com.zenvoto.utils.InternetConnection;

import java.util.TimerTask;

class SendingOrderSyncTask extends TimerTask{

	final CheckAutoSyncSendingOrder service;
	
	SendingOrderSyncTask(CheckAutoSyncSendingOrder service){
		this.service = service;
	}
	@Override
	public void run() {
		if(InternetConnection.isConnected(service.getApplicationContext())){
			// Without the database file nothing is started and nothing is logged.
			if(service.getDatabasePath("rmengcust.sqlite").exists())
				service.startService(new Intent(service,SendingOrderService.class));
		}
		else{
			Log.d(BaseApplication.logTag, "connection not available");
		}
	}
	
}
