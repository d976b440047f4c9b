package com.zenvoto.activities;

import android.database.Cursor;

import com.zenvoto.database.LocalDatabase;

/**
 * Presents a transport row as its name, read from the transport name column.
 */
class ConfirmOrderStringConverter implements android.support.v4.widget.x {

	final ConfirmOrderProductActivity activity;

	ConfirmOrderStringConverter (ConfirmOrderProductActivity activity) {
		this.activity = activity;
	}

	@Override
	public CharSequence a(Cursor cursor) {
		return cursor.getString (cursor.getColumnIndex (LocalDatabase.transportNameColumn));
	}
}
