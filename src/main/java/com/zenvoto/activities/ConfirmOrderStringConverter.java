/*
 * Turns a cursor row into its display text by reading the transport name column, for a
 * SimpleCursorAdapter used with ConfirmOrderProductActivity.
 */
package com.zenvoto.activities;

import android.database.Cursor;

import com.zenvoto.database.LocalDatabase;

class ConfirmOrderStringConverter implements android.support.v4.widget.SimpleCursorAdapter.CursorToStringConverter {

	final ConfirmOrderProductActivity activity;

	ConfirmOrderStringConverter (ConfirmOrderProductActivity activity) {
		this.activity = activity;
	}

	@Override
	public CharSequence convertToString(Cursor cursor) {
		return cursor.getString (cursor.getColumnIndex (LocalDatabase.transportNameColumn));
	}
}
