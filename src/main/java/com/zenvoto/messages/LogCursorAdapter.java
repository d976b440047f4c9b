/*
 * Binds order-log cursor rows into rows built from frag_log_row. newView inflates each row and
 * tags it with a LogViewHolder, and bindView fills that holder. The log type chooses the icon, the
 * title and how the message text is built. The title and staff names come from a LocalDatabase
 * that bindView opens and closes on every call. The date line joins the formatted log date with
 * the staff member who made the entry.
 */
package com.zenvoto.messages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.koops.rmeng.customer.R;
import com.zenvoto.database.LocalDatabase;
import com.zenvoto.utils.DateFormatUtils;

public class LogCursorAdapter extends SimpleCursorAdapter {

	LayoutInflater inflater;
	LocalDatabase db;
	Cursor cursor;

	public LogCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);

		cursor = c;
		inflater = LayoutInflater.from(context);
		// A single LocalDatabase per adapter, reopened for each bound row rather than held open.
		db = new LocalDatabase(context);

	}

	// rows are read from the cursor passed in, which is the adapter's current one
	@SuppressLint("DefaultLocale")
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		LogViewHolder holder = (LogViewHolder) view.getTag();
		db.open();

		String orderId = cursor.getString(cursor
				.getColumnIndex(LocalDatabase.orderLogOrderIdColumn));
		String logType;
		
		// A null log type is handled exactly like "message".
		if (cursor.isNull(cursor
				.getColumnIndex(LocalDatabase.orderLogLogTypeColumn))) {
			logType = "message";
		} else {
			logType = cursor.getString(cursor
					.getColumnIndex(LocalDatabase.orderLogLogTypeColumn));
		}

		// A recycled row may come from a message row whose text was hidden.
		holder.messageText.setVisibility(View.VISIBLE);
		// The stored log text is a format string: the first %s receives the account name and the
		// second receives "#" plus the order id. For example, "%s placed order %s" with id 42
		// gives "<account> placed order #42".
		if (logType.equals("new")) {

			holder.iconImage.setImageResource(R.drawable.order_new);

			String title = db
					.getAccountName();

			holder.titleText.setText(title);
			String msg = String.format(cursor.getString(cursor
					.getColumnIndex(LocalDatabase.orderLogLogColumn)), title,
					"#" + orderId);
			holder.messageText.setText(msg);

		} else if (logType.equals("message")) {
			String title;

			// A non-null sender column means the account wrote the message, so the account name is
			// the title; otherwise the company name is used.
			if (!cursor.isNull(cursor
					.getColumnIndex(LocalDatabase.messageSenderColumn))) {
				title = db
						.getAccountName();
			} else {
				title = db.getCompanyName();
			}
			holder.titleText.setText(title);

			holder.iconImage.setImageResource(R.drawable.order_message);

			// Rows with neither a message id nor an m-message id have no message text, so the text
			// view is hidden.
			if (cursor.isNull(cursor
					.getColumnIndex(LocalDatabase.orderLogMessageIdColumn))
					&& cursor
							.isNull(cursor
									.getColumnIndex(LocalDatabase.orderLogMMessageIdColumn))) {

				holder.messageText.setVisibility(View.GONE);
			} else {
				holder.messageText.setVisibility(View.VISIBLE);
				holder.messageText.setText(cursor.getString(cursor
						.getColumnIndex(LocalDatabase.messageTextColumn)));
			}

		} else {
			// Log types not matched below leave the icon as the view already had it.
			if (logType.equals("cancel")) {

				holder.iconImage.setImageResource(R.drawable.order_cancel);

			} else if (logType.equals("close")) {

				holder.iconImage.setImageResource(R.drawable.order_close);

			} else if (logType.equals("dispatch_add")
					|| logType.equals("dispatch_edit")
					|| logType.equals("dispatch_delete")) {

				holder.iconImage.setImageResource(R.drawable.order_dispatch);

			} else if (logType.equals("edit")) {

				holder.iconImage.setImageResource(R.drawable.order_edit);

			} else if (logType.equals("open")) {

				holder.iconImage.setImageResource(R.drawable.order_open);

			}

			String title = db
					.getCompanyName();

			holder.titleText.setText(title);

			// Here the format string gets only one argument, the "#"-prefixed order id, and the
			// title is always the company name.
			String msg = String.format(cursor.getString(cursor
					.getColumnIndex(LocalDatabase.orderLogLogColumn)), "#"
					+ orderId);
			holder.messageText.setText(msg);
		}

		String user;

		// The log-by column holds a staff id, which is resolved to a name. With id 7 naming
		// "Ravi", the date line reads "~ Ravi On <date>"; a null id leaves only " On <date>".
		if (cursor.isNull(cursor
				.getColumnIndex(LocalDatabase.orderLogLogByColumn))) {
			user = "";
		} else {
			user = "~ "
					+ db.getStaffName(cursor.getInt(cursor
							.getColumnIndex(LocalDatabase.orderLogLogByColumn)));
		}

		// When the date is null, dateText is cleared, so a recycled view shows no earlier date.
		if (!cursor.isNull(cursor
				.getColumnIndex(LocalDatabase.orderLogDateColumn))) {

			String date = DateFormatUtils.formatDateTime(cursor.getString(cursor
					.getColumnIndex(LocalDatabase.orderLogDateColumn)));
			holder.dateText.setText(user + " On " + date);
		} else {
			holder.dateText.setText("");
		}

		db.close();

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		// Inflated without attaching to the parent; the holder stored as the tag lets bindView
		// reuse the looked-up views.
		View view = inflater.inflate(R.layout.frag_log_row, parent, false);

		LogViewHolder viewHolder = new LogViewHolder(view);
		view.setTag(viewHolder);

		return view;
	}

}
