/*
 * Posts status-bar notifications for order updates, new messages and news. Each order notification
 * takes a new id from a static counter that starts at 0 and grows with every call, so order
 * notifications stack. Message and news notifications reuse the fixed ids -1 and -2, so each new
 * one replaces the last of its kind. Every notification opens an activity through a PendingIntent
 * and clears itself when tapped.
 */
package com.zenvoto.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.koops.rmeng.customer.R;
import com.zenvoto.activities.FragmentChangeActivity;
import com.zenvoto.activities.OrderDisplayAllDetailsActivity;

public class NotificationHelper {
	/**
	 * Next id for an order notification. It is shared by every caller in the process and starts
	 * again at 0 when the process restarts.
	 */
	private static int notificationId = 0;
	/**
	 * Negative, so it does not meet an order id while the counter stays non-negative.
	 */
	private static int messageNotificationId = -1;
	private static int newsNotificationId = -2;
	
	@SuppressWarnings("deprecation")
	public static void showOrderNotification(Context context, int logServerId, String message, String status, int order_id){
		if(status.equals("new")){
			 message =  String.format("Order "+"#"+order_id+" was booked successfully.");
		}
		else if(!status.isEmpty()){
			// message is a template whose first placeholder gets the order number: "Order %s was
			// dispatched" with order_id 42 becomes "Order #42 was dispatched".
			message =  String.format(message,"#"+order_id);
		}
		Intent intent = new Intent(context,OrderDisplayAllDetailsActivity.class);
		intent.putExtra("notification", true);
		intent.putExtra("order_id", order_id);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
	    // notificationId is also the request code, so each order notification keeps its own
	    // PendingIntent carrying its own order_id; FLAG_UPDATE_CURRENT puts this order_id into a
	    // PendingIntent left with the same request code by an earlier process.
	    PendingIntent pIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentIntent(pIntent);
		builder.setSmallIcon(R.drawable.icon_news);
		builder.setContentTitle("Order Id #"+order_id);
		// An empty message falls back to a tap prompt, while the ticker still gets the raw
		// message.
		builder.setContentText(message.isEmpty()?"Click to See Log":message);
		builder.setTicker(message);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		builder.setLights(0xff0000ff,500,500);
		
		// dispatch_new, dispatch_add, dispatch_edit and dispatch_delete share one icon, and any
		// status not listed gets the launcher action icon.
		if (status.equals("new"))
			builder.setSmallIcon(R.drawable.order_new);
		else if (status.equals("open"))
			builder.setSmallIcon(R.drawable.order_open);
		else if (status.equals("edit"))
			builder.setSmallIcon(R.drawable.order_edit);
		else if (status.equals("close"))
			builder.setSmallIcon(R.drawable.order_close);
		else if (status.equals("cancel"))
			builder.setSmallIcon(R.drawable.order_cancel);
		else if (status.equals("message"))
			builder.setSmallIcon(R.drawable.order_message);
		else if(status.equals("dispatch_new") || status.equals("dispatch_add") || status.equals("dispatch_edit") || status.equals("dispatch_delete"))
			builder.setSmallIcon(R.drawable.order_dispatch);
		else {
			builder.setSmallIcon(R.drawable.ic_launcher_action);
		}
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notificationId, builder.build());
		// Incremented only after notify, so this call used the same value for the notification id
		// and the PendingIntent request code.
		notificationId++;
	}

	@SuppressWarnings("deprecation")
	public static void showMessageNotification(Context context, String message, String time){
		Intent intent = new Intent(context,FragmentChangeActivity.class);
		intent.putExtra("position", 1);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// News uses the same activity with its own request code, so each keeps its position extra.
		PendingIntent pIntent = PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentIntent(pIntent);
		builder.setSmallIcon(R.drawable.order_message);
		builder.setContentTitle(message);
		builder.setContentText("Click to view new messages");
		builder.setTicker(message);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		builder.setLights(0xff0000ff,500,500);
		
		NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle();
		builder.setStyle(bigPicStyle);
		
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Fixed id -1, so a newer message notification replaces the shown one instead of adding
		// another.
		notificationManager.notify(messageNotificationId, builder.build());
	}
	
	@SuppressWarnings("deprecation")
	public static void showNewsNotification(Context context, String message, String time){
		Intent intent = new Intent(context,FragmentChangeActivity.class);
		// Same activity as messages, which pass position 1.
		intent.putExtra("position", 2);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pIntent = PendingIntent.getActivity(context,newsNotificationId,intent,PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentIntent(pIntent);
		builder.setSmallIcon(R.drawable.icon_news);
		builder.setContentTitle(message);
		builder.setContentText("Click to view News");
		builder.setTicker(message);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		builder.setLights(0xff0000ff,500,500);
		
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Fixed id -2, so a newer news notification replaces the shown one.
		notificationManager.notify(newsNotificationId, builder.build());
	}
}
