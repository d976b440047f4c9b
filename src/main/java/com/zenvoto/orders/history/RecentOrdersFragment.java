/*
 * Shows the product sales report for orders since a cutoff date computed from today, or an error
 * view when there are none. Each created view opens a LocalDatabase, formats the cutoff, queries
 * with it and keeps the connection until the view is destroyed.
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RecentOrdersFragment extends SherlockFragment {
Context context;
LocalDatabase orderDb;
ListView listView;

@Override
@SuppressLint("SimpleDateFormat")
public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState){
View v = inflate.inflate(R.layout.frag_product_list_of_customer, container, false);
context = getSherlockActivity().getApplicationContext();
orderDb = new LocalDatabase(context);
orderDb.open();
listView = (ListView) v.findViewById(android.R.id.list);
// report covers the last 90 days
Calendar cal = Calendar.getInstance();
// Month and day are zero-padded, so the string always has ten characters and sorts in date order.
SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
// Calendar.add rolls the month and year as needed, so going back from an early-month day lands in
// an earlier month or year.
cal.add(Calendar.DATE, -90);
// The cutoff day is taken in the device's default time zone.
String since = df.format(new Date(cal.getTimeInMillis()));
// Passing a date string is what sets this report apart from the sibling fragments, which pass
// "all" or "last_order".
Cursor cursor = orderDb.getProductSalesReport(since);
// A null or empty cursor hides the list and shows errorOrderNot instead.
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
 * The adapter reads its cursor while the list scrolls, so the database stays open until the view
 * goes.
 */
@Override
public void onDestroyView() {
super.onDestroyView();
// Closes the connection opened in onCreateView, which the cursor adapter reads through up to this
// point.
orderDb.close();
}
}
