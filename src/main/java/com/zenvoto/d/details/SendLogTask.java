/*
 * Saves a typed message for the order in the background and then refreshes the log list.
 * doInBackground inserts the message and an order log entry that points at the new message id,
 * passing both the fragment's server and local order ids. onPostExecute requeries the fragment's
 * logCursor, toggles the list and the empty notice, clears the input and shows a toast. All shared
 * state is reached through the listener's fragment.
 */
package com.zenvoto.d.details;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.koops.rmeng.customer.R;
import com.zenvoto.config.BaseApplication;

class SendLogTask extends AsyncTask<Void, Void, Integer> {
	final LogSendClickListener listener;
	private final int accountId;
	private final String message;
	private final String sentDate;
	private final View rootView;



	SendLogTask(LogSendClickListener logSendClickListener, int accountId,
			String message, String sentDate, View rootView) {
		this.listener = logSendClickListener;
		this.accountId = accountId;
		this.message = message;
		this.sentDate = sentDate;
		this.rootView = rootView;

		
	}

	/**
	 * Runs on the background thread, so it touches only the database and no views.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	protected Integer doInBackground(Void... params) {
		// Inserts need an open database, so the fragment's helper is reopened if it was closed.
		if (listener.fragment.dbHelper == null || !listener.fragment.dbHelper.database.isOpen())
			listener.fragment.dbHelper.open();
		Log.i(BaseApplication.logTag, "ACCOUNT ID : " + accountId);
		// The inserted row id is narrowed to int and becomes the message id that the log entry
		// refers to.
		int messageId = (int)listener.fragment.dbHelper.insertMessage(0, "", 
				message, sentDate, listener.fragment.orderId, 
				listener.fragment.mOrderId, 
				accountId, 0, 0, 0, null, null, 0);
		
		listener.fragment.dbHelper.insertOrderLog(listener.fragment.context, 0, listener.fragment.orderId, 
				listener.fragment.mOrderId, 0, messageId, sentDate, "Message has been sent.", 0, "message", null, null, 0, false);
	
		return messageId; }

	/**
	 * Runs on the UI thread, so views may be changed here.
	 */
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);

		Log.d(BaseApplication.logTag, "Inserted Log : " + result);
		
		// requery re-runs the cursor's original query, so the new log entry appears.
		listener.fragment.logCursor.requery();
		if (listener.fragment.logCursor.getCount() > 0 && listener.fragment.logCursor != null) {
			listener.fragment.adapter.notifyDataSetChanged();
			rootView.findViewById(R.id.emptyLog).setVisibility(View.GONE);
			listener.fragment.listView.setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.emptyLog).setVisibility(View.VISIBLE);
			listener.fragment.listView.setVisibility(View.GONE);
		} 
		// The adapter is set again here because the fragment leaves the list without one when it
		// started empty.
		listener.fragment.listView.setAdapter(listener.fragment.adapter);
		// The input is cleared only after the insert has finished.
		listener.fragment.messageInput.setText("");
		Toast.makeText(listener.fragment.context, "Your Message has been sent.", Toast.LENGTH_LONG)
		.show();
	}

}
