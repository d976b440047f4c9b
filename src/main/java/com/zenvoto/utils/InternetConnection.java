/*
 * Reacts to broadcasts by starting or stopping the order sync chain. With a connection it starts
 * the two scheduler services, whose Timer tasks start the order services. Without one it stops
 * every sync service it finds running. Its static helpers check connectivity, running services and
 * the foreground app, and the sync tasks also call them.
 */
package com.zenvoto.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zenvoto.config.BaseApplication;
import com.zenvoto.syncdata.CheckAutoSyncReceivingOrder;
import com.zenvoto.syncdata.CheckAutoSyncSendingOrder;
import com.zenvoto.syncdata.ReceivingOrderService;
import com.zenvoto.syncdata.SendingOrderService;

public class InternetConnection extends BroadcastReceiver {
	
	/**
	 * Set on each onReceive; these hold the last context and connection state this receiver
	 * instance saw.
	 */
	Context context;
	boolean connected;

	/**
	 * A SIM state of unknown counts the same as no SIM, so in that state only Wi-Fi counts.
	 */
	public static boolean isConnected(Context context){
		ConnectivityManager cm =
		        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager manager = 
				(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);


		NetworkInfo wifiNetwork = 
		        cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		NetworkInfo mobileNetwork = 
		        cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// Mobile data is only considered when a SIM card is present
		return (manager.getSimState() != TelephonyManager.SIM_STATE_ABSENT && manager.getSimState() != TelephonyManager.SIM_STATE_UNKNOWN) ? (wifiNetwork.isConnected() || mobileNetwork.isConnected()) : wifiNetwork.isConnected();
	}
	
	/**
	 * Scans every running service the ActivityManager reports for an exact class-name match. The
	 * next three methods differ only in the class they look for.
	 */
	public static boolean isReceivingOrderServiceRunning(Context context) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    
	    for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
	    {
	        if (ReceivingOrderService.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}

	public static boolean isSendingOrderServiceRunning(Context context) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    
	    for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
	    {
	        if (SendingOrderService.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	public static boolean isCheckAutoSyncReceivingOrderRunning(Context context) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    
	    for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
	    {
	        if (CheckAutoSyncReceivingOrder.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	public static boolean isCheckAutoSyncSendingOrderRunning(Context context) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    
	    for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
	    {
	        if (CheckAutoSyncSendingOrder.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * Looks only at the top activity of the most recent task and returns true when it belongs to
	 * this app's package.
	 */
	public static boolean isAppInForeground(Context context){
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		return cn.getPackageName().equals(context.getPackageName());
	}

	/**
	 * Runs for each broadcast delivered to this receiver. With a connection, both schedulers start
	 * only when the local database file exists and the server-login preference is false; a missing
	 * preference counts as false.
	 */
	@Override
	public void onReceive(Context context, Intent intent) { 
		this.context = context;
		connected = isConnected(context);

		if(connected){
			Log.i(BaseApplication.logTag, "Connection AVAILABLE>..."+connected);
			
			if(context.getDatabasePath("rmengcust.sqlite").exists() &&
					!context.getSharedPreferences(BaseApplication.dataKey, Context.MODE_APPEND).getBoolean(BaseApplication.serverLoginKey, false)){

				Log.i(BaseApplication.logTag, "database or pref data : "+connected);	
				// Starting a service that is already running calls its onStart again. That cancels
				// the old Timer and schedules a new one, so repeated broadcasts restart the cycles
				// instead of stacking timers.
				context.startService(new Intent(context,CheckAutoSyncReceivingOrder.class));
				context.startService(new Intent(context,CheckAutoSyncSendingOrder.class));
			}

		}else{
			
			// The schedulers are stopped first. Their onDestroy cancels the Timers that would
			// otherwise start the order services again on a later tick.
			if(isCheckAutoSyncReceivingOrderRunning(context))
				context.stopService(new Intent(context,CheckAutoSyncReceivingOrder.class));
			
			if(isCheckAutoSyncSendingOrderRunning(context))
				context.stopService(new Intent(context,CheckAutoSyncSendingOrder.class));
			
			if(isReceivingOrderServiceRunning(context))
				context.stopService(new Intent(context,ReceivingOrderService.class));

			if(isSendingOrderServiceRunning(context))
				context.stopService(new Intent(context,SendingOrderService.class));

		}
	}

}
