package com.zenvoto.d.details;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.zenvoto.config.BaseApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads the typed text and starts SendLogTask. Empty text only shows a toast.
 */
class LogSendClickListener implements View.OnClickListener {
	final OrderLogFragment fragment;
	private final View view;


	LogSendClickListener(OrderLogFragment orderLogFragment, View rootView) {
		this.fragment = orderLogFragment;
		this.view = rootView;
	}

	@Override
	public void onClick(View view) {
		final SharedPreferences sharedPreferences = fragment.context
				.getSharedPreferences(BaseApplication.dataKey, Context.MODE_APPEND);
		// Falls back to 0 when no account id is stored.
		int accountId = sharedPreferences.getInt(BaseApplication.accountIdKey,
				0);
		// Local device time. The same string is stored with both the message and its log entry.
		String sentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
		.format(new Date());
		String message = fragment.messageInput.getText().toString();

		if (message.isEmpty()) {

			Toast.makeText(fragment.context,
					"Write something to send", Toast.LENGTH_LONG)
					.show();

		} else {
			// the fragment's root view, not the clicked button
			new SendLogTask(this, accountId, message, sentDate, this.view).execute();
		}
	}
}
