/*
 * CursorAdapter calls newView to inflate product_report_row and bindView to fill it from the
 * cursor's current row. The cursor must hold the columns product_code, product_name and quantity.
 * Each is looked up by name on every bind and shown as a string.
 */
package com.zenvoto.messages;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.koops.rmeng.customer.R;

/**
 * A product sales report row: code, name and the quantity ordered.
 */
public class ProductCursorAdapter extends CursorAdapter {

	public ProductCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.product_report_row, parent, false);
	}

	/**
	 * The cursor is already moved to this row's position when this is called.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(R.id.reportProductCode)).setText(cursor.getString(cursor.getColumnIndex("product_code")));
		((TextView) view.findViewById(R.id.reportProductName)).setText(cursor.getString(cursor.getColumnIndex("product_name")));
		((TextView) view.findViewById(R.id.reportProductQuantity)).setText(cursor.getString(cursor.getColumnIndex("quantity")));
	}
}
