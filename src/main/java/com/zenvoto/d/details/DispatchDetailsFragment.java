/*
 * Shows the deliveries of one order as an expandable list. onCreateView reads the order id from
 * the arguments, opens a LocalDatabase and calls loadDispatches, which queries the deliveries with
 * their totals and hands that cursor to a DispatchTreeAdapter. The adapter reads this fragment's
 * package-visible fields directly (dbHelper, dispatchCursor, productCursor, context,
 * deliveryIdColumn), so they must be set before the list binds any row. onDestroyView closes both
 * cursors and the database, and onResume reopens the database when it finds it closed.
 */
package com.zenvoto.d.details;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.koops.rmeng.customer.R;
import com.zenvoto.config.BaseApplication;
import com.zenvoto.database.LocalDatabase;

public class DispatchDetailsFragment extends SherlockFragment {

	/**
	 * Server id of the order, from the "order_id" argument; it stays 0 when the fragment has no
	 * arguments.
	 */
	int orderId;
	LocalDatabase dbHelper;
	Cursor dispatchCursor, productCursor;
	Context context;
	ExpandableListView expandableList;
	DispatchTreeAdapter adapter;
	TextView errorText;
	/**
	 * Index of the delivery server id column in dispatchCursor. It is set in loadDispatches before
	 * the adapter is built, because the adapter's getChildrenCursor reads it for every group.
	 */
	int deliveryIdColumn;

	void loadDispatches() {

		dispatchCursor = dbHelper.getOrderDeliveriesWithTotals(orderId);
		Log.d(BaseApplication.logTag, "Count " + dispatchCursor.getCount());
		if (dispatchCursor != null && dispatchCursor.getCount() > 0) {
			deliveryIdColumn = dispatchCursor.getColumnIndexOrThrow(LocalDatabase.orderDeliveryServerIdColumn);

			int[] headerViewIds = new int[] {
					R.id.dispatchHeaderDeliveryId, 
					R.id.dispatchHeaderDeliveryDate, 
					R.id.dispatchHeaderTotalQty, 
					R.id.dispatchHeaderTotalAmount, 
			};

			// Matched by index with headerViewIds above. The query must return "total_qty" and "amount"
			// under exactly these names.
			String[] colFrom = new String[] {
					LocalDatabase.orderDeliveryServerIdColumn, 
					LocalDatabase.orderDeliveryDateColumn, 
					"total_qty",
					"amount",

			};

			// The child mapping is empty because getChildView in the adapter fills every child
			// view by hand.
			adapter = new DispatchTreeAdapter(this, dispatchCursor,context, R.layout.frag_dispatch_header_layout,
					R.layout.frag_dispatch_order_product_child_layout, colFrom, headerViewIds, new String[]{}, new int[]{});


			expandableList.setAdapter(adapter);
			expandableList.setVisibility(View.VISIBLE);
			errorText.setVisibility(View.GONE);
		}else{
			// An empty result shows the error text in place of the list.
			errorText.setVisibility(View.VISIBLE);
			expandableList.setVisibility(View.GONE);

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.frag_dispatch_details, container, false);
		// The application context is kept here because the adapter also uses it to build row
		// containers.
		context = getSherlockActivity().getApplicationContext();
		if (getArguments() != null){
			orderId = getArguments().getInt("order_id");
			Log.d(BaseApplication.logTag, "order id - " + "order_id");
		}else{
			Log.d(BaseApplication.logTag, "Nothing");
		}

		errorText = (TextView)rootView.findViewById(R.id.errorNoDispatchDetailsAvailable );
		expandableList = (ExpandableListView)rootView.findViewById(R.id.expandableListView1);
		dbHelper = new LocalDatabase(context);
		// The database must be open before loadDispatches runs its query.
		dbHelper.open();
		loadDispatches();
		return rootView;
	}
	
	/**
	 * Releases what onCreateView opened, so a view made again opens its own.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(BaseApplication.logTag, "DB closed from dispatch");
		if (dispatchCursor != null)
			dispatchCursor.close();
		if (productCursor != null)
			productCursor.close();
		if(dbHelper != null && dbHelper.database.isOpen())
			dbHelper.close();
	}
	
	  @Override
	  public void onResume() {
	    super.onResume();
	    if (dbHelper == null  || !dbHelper.database.isOpen()) {
	      dbHelper.open();
	    }
	  }

}
