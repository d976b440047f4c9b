/*
 * Shows the product sales report for all orders in a list, or an error view when the report is
 * empty. The fragment opens its own LocalDatabase in onCreateView and closes it in onDestroyView,
 * so the two calls stay paired, with one connection opened per created view.
 */
package com.zenvoto.orders.history;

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

public class AllOrdersFragment extends SherlockFragment {
	Context context;
	LocalDatabase orderDb;
	ListView listView;
	
	@Override
	public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState){
		View v = inflate.inflate(R.layout.frag_product_list_of_customer, container, false);
		// The application context is used so the database and adapter do not hold on to the
		// activity.
		context = getSherlockActivity().getApplicationContext();
		orderDb = new LocalDatabase(context);
		orderDb.open();
		listView = (ListView) v.findViewById(android.R.id.list);
		// "all" selects the full report; the sibling fragments pass "last_order" or a date to the
		// same method.
		Cursor cursor = orderDb.getProductSalesReport("all");
		// A null or empty cursor hides the list and shows errorOrderNot in its place.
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
