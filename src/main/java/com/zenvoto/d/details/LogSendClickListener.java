/*
 * Handles the send button of the order log screen. It reads the account id from shared preferences
 * and the message from the fragment's input, and stamps the current local time as yyyy-MM-dd
 * HH:mm:ss. It then starts a SendLogTask, unless the message is empty, in which case it only shows
 * a toast.
 */
package com.zenvoto.d.details;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.zenvoto.config.BaseApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

class LogSendClickListener implements View.OnClickListener {
	final OrderLogFragment fragment;
	private final View rootView;


	LogSendClickListener(OrderLogFragment orderLogFragment, View rootView) {
		this.fragment = orderLogFragment;
		this.rootView = rootView;
	}

	@Override
	public void onClick(View view) {
		final SharedPreferences sharedPreferences = fragment.context
				.getSharedPreferences(BaseApplication.dataKey, Context.MODE_APPEND);
		// The account id defaults to 0 when none is stored.
		int accountId = sharedPreferences.getInt(BaseApplication.accountIdKey,
				0);
		String sentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
		.format(new Date());
		String message = fragment.messageInput.getText().toString();

		if (message.isEmpty()) {

			Toast.makeText(fragment.context,
					"Write something to send", Toast.LENGTH_LONG)
					.show();

		} else {
			new SendLogTask(this, accountId, message, sentDate, rootView).execute();
		}
	}
}
