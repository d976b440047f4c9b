/*
 * Shows the same list-or-error screen as the all-orders fragment, but for the latest order, by
 * passing "last_order" to getProductSalesReport. The database opened in onCreateView is the one
 * closed in onDestroyView, and each new view replaces the field with a new connection.
 */
package com.zenvoto.orders.history;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.koops.rmeng.customer.R;
import com.zenvoto.database.LocalDatabase;
import com.zenvoto.messages.ProductCursorAdapter;

public class LastOrderFragment extends SherlockFragment {
	Context context;
	LocalDatabase orderDb;
	ListView listView;

	@Override
	@SuppressLint("SimpleDateFormat")
	public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState){
		View v = inflate.inflate(R.layout.frag_product_list_of_customer, container, false);
		context = getSherlockActivity().getApplicationContext();
		orderDb = new LocalDatabase(context);
		// Must be opened before the report query below, which reads from it.
		orderDb.open();
		listView = (ListView) v.findViewById(android.R.id.list);
		Cursor cursor = orderDb.getProductSalesReport("last_order");
		// When the query returns null or no rows, the list is hidden and the errorOrderNot view is
		// shown instead.
		if(cursor != null && cursor.getCount() > 0){
			ProductCursorAdapter adapter = new ProductCursorAdapter(context, cursor,0);
			listView.setAdapter(adapter);
			listView.setVisibility(View.VISIBLE);
			v.findViewById(R.id.errorOrderNot).setVisibility(View.GONE);
		}else{
			listView.setVisibility(View.GONE);
			v.findViewById(R.id.errorOrderNot).setVisibility(View.VISIBLE);
		}
		return v;
	}

	/**
	 * The adapter reads its cursor while the list scrolls, so the database stays open until the
	 * view goes.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		orderDb.close();
	}
}
