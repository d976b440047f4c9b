/*
 * Lists the log entries of one order and lets the user add a message. onCreateView opens the
 * database and picks the server id when "order_id" is non-zero, or the local "m_order_id"
 * otherwise. It queries the logs into logCursor and shows either the list or an empty notice. The
 * send button's LogSendClickListener and its SendLogTask read and update this fragment's
 * package-visible fields (dbHelper, logCursor, adapter, listView, messageInput, orderId,
 * mOrderId), so these are set before the listener is attached.
 */
package com.zenvoto.d.details;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.koops.rmeng.customer.R;
import com.zenvoto.config.BaseApplication;
import com.zenvoto.database.LocalDatabase;
import com.zenvoto.messages.LogCursorAdapter;

public class OrderLogFragment extends SherlockFragment {

	int orderId;
	/**
	 * The id actually used for the log query: orderId if non-zero, else mOrderId.
	 */
	int logOrderId;
	LocalDatabase dbHelper;
	Cursor logCursor;
	Context context;
	LogCursorAdapter adapter;
	ListView listView;
	private ImageButton sendButton;
	TextView messageInput;
	int mOrderId;

	@SuppressLint("SimpleDateFormat")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.frag_log_layout, container, false);
		context = getSherlockActivity().getApplicationContext();

		dbHelper = new LocalDatabase(context);
		dbHelper.open();

		listView = (ListView) rootView.findViewById(android.R.id.list); 
		messageInput = (TextView)rootView.findViewById(R.id.logTextInput);
		sendButton = (ImageButton) rootView.findViewById(R.id.logSend);

		if (getArguments() != null){
			orderId = getArguments().getInt("order_id");
			mOrderId = getArguments().getInt("m_order_id");
			Log.d(BaseApplication.logTag, "order id - " + orderId);
		}else{
			Log.d(BaseApplication.logTag, "Nothing");
		}

		// Computed before logOrderId is chosen, so with order_id 0 the logs are queried by local
		// id.
		boolean useServerId = orderId != 0;
		logOrderId = orderId == 0 ? mOrderId : orderId;
		logCursor = dbHelper.getOrderLogs(logOrderId, useServerId);

		String[] from = new String[] { 
				LocalDatabase.orderLogLogColumn };

		int[] to = new int[] { R.id.msgText };

		// The adapter maps only the log text column to the row's message view. It is built even
		// when the list starts empty, so SendLogTask can attach it later.
		this.adapter = new LogCursorAdapter(context, R.layout.frag_log_row, logCursor,
				from, to, 0);
		if (logCursor.getCount() > 0 && logCursor != null) {
			listView.setAdapter(adapter);
			rootView.findViewById(R.id.emptyLog).setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.emptyLog).setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} 

		// The listener gets the root view so the task can toggle the empty notice after sending.
		sendButton.setOnClickListener(new LogSendClickListener(this,rootView));
		
		return rootView;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The cursor is closed before the database it came from.
		if (logCursor != null && !logCursor.isClosed()) {
			logCursor.close();
		}

		if (dbHelper != null && dbHelper.database.isOpen())
			dbHelper.close();
	}
	
	

}
