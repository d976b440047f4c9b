/*
 * Binds an order's deliveries to an expandable list, with one group per row of the fragment's
 * dispatchCursor and one detail view beneath each group. getGroupView writes the header (id, date,
 * total quantity and amount), and getChildrenCursor queries the delivery by its server id for the
 * base class. getChildView fills the invoice, transport and driver fields from the group row, then
 * builds a table of product lines with a running total. All of it reads and writes the owning
 * DispatchDetailsFragment's fields, including its database helper and productCursor, so the
 * fragment must have opened its database and set deliveryIdColumn before binding starts.
 */
package com.zenvoto.d.details;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import com.koops.rmeng.customer.R;
import com.zenvoto.config.BaseApplication;
import com.zenvoto.database.LocalDatabase;
import com.zenvoto.utils.DateFormatUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class DispatchTreeAdapter extends SimpleCursorTreeAdapter{
	
	/**
	 * Source of the shared cursors, database helper and context; it is held for the adapter's
	 * whole life.
	 */
	final DispatchDetailsFragment fragment;

	public DispatchTreeAdapter(DispatchDetailsFragment fragment, Cursor groupCursor, Context context,
			int groupLayout, int childLayout, String[] groupFrom, int[] groupTo, String[] childrenFrom, int[] childrenTo) {
		// The base class gets the group cursor and the header column mapping, and applies that
		// mapping in getGroupView before the texts there are overwritten.
		super(context, groupCursor, groupLayout, groupFrom, groupTo, childLayout, childrenFrom, childrenTo);
		this.fragment = fragment;
	}
	
	
	/**
	 * Every value here comes from the group cursor, fragment.dispatchCursor, moved to this group's
	 * row after the super call (which leaves it where the last bound group put it once this
	 * group's children cursor is cached). Null columns show "----".
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// The base class binds no child columns, because the mapping is empty. It only supplies a
		// new or recycled child view, and a recycled view may still hold an earlier group's
		// product rows.
		View childView = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		fragment.dispatchCursor.moveToPosition(groupPosition);
		
		((TextView)childView.findViewById(R.id.dispatchInvoiceIdValue))
		.setText( 		fragment.dispatchCursor.isNull(fragment.dispatchCursor
				.getColumnIndex(LocalDatabase.invoiceIdColumn)) ? "----" : fragment.dispatchCursor
				.getString(fragment.dispatchCursor.getColumnIndex(LocalDatabase.invoiceIdColumn)) );
		
		((TextView)childView.findViewById(R.id.dispatchInvoiceDateValue))
		.setText( fragment.dispatchCursor.isNull(fragment.dispatchCursor
				.getColumnIndex(LocalDatabase.invoiceDateColumn)) ? "----" : 
			DateFormatUtils.formatDate( fragment.dispatchCursor.getString(fragment.dispatchCursor
					.getColumnIndex(LocalDatabase.invoiceDateColumn)) ) );
		
		((TextView)childView.findViewById(R.id.dispatchInvoiceAmountValue))
		.setText( fragment.dispatchCursor.isNull(fragment.dispatchCursor
				.getColumnIndex(LocalDatabase.invoiceAmountColumn)) ? "----" : 
			new BigDecimal( fragment.dispatchCursor.getString(fragment.dispatchCursor
					.getColumnIndex(LocalDatabase.invoiceAmountColumn)) ).setScale(2, RoundingMode.CEILING).
			toString() );
		
		// The transport column holds a key for getTransportName. When the column is null, the
		// lookup is made with "----".
		String transport = fragment.dispatchCursor.isNull(fragment.dispatchCursor
				.getColumnIndex(LocalDatabase.orderDeliveryTransportColumn)) ? "----" : 
					fragment.dispatchCursor.getString(fragment.dispatchCursor
							.getColumnIndex(LocalDatabase.orderDeliveryTransportColumn));
		
		// getTransportName reads the database, so the helper is reopened here if it was closed.
		if( !fragment.dbHelper.database.isOpen() )
			fragment.dbHelper.open();
		
		((TextView)childView.findViewById(R.id.dispatchTransportValue))
		.setText( ""+fragment.dbHelper.getTransportName(transport) );
		
		((TextView)childView.findViewById(R.id.dispatchLRnoValue))
		.setText( fragment.dispatchCursor.isNull(fragment.dispatchCursor
				.getColumnIndex(LocalDatabase.lrNoColumn)) ? "----" : 
			fragment.dispatchCursor.getString(fragment.dispatchCursor
					.getColumnIndex(LocalDatabase.lrNoColumn)) );
		
		((TextView)childView.findViewById(R.id.dispatchLRDateValue))
		.setText( fragment.dispatchCursor.isNull(fragment.dispatchCursor
				.getColumnIndex(LocalDatabase.lrDateColumn)) ? "----" : 
					DateFormatUtils.formatDate( fragment.dispatchCursor.getString(fragment.dispatchCursor
							.getColumnIndex(LocalDatabase.lrDateColumn)) ) );
		
		((TextView)childView.findViewById(R.id.dispatchDriverValue))
		.setText( fragment.dispatchCursor.isNull(fragment.dispatchCursor
				.getColumnIndex(LocalDatabase.driverNameColumn)) ? "----" : 
			fragment.dispatchCursor.getString(fragment.dispatchCursor
					.getColumnIndex(LocalDatabase.driverNameColumn)) );
		
		((TextView)childView.findViewById(R.id.dispatchDriverPhoneValue))
		.setText( fragment.dispatchCursor.isNull(fragment.dispatchCursor
				.getColumnIndex(LocalDatabase.driverPhoneNoColumn)) ? "----" : 
			fragment.dispatchCursor.getString(fragment.dispatchCursor
					.getColumnIndex(LocalDatabase.driverPhoneNoColumn)) );
		
		((TextView)childView.findViewById(R.id.dispatchFreightAmountValue))
		.setText( fragment.dispatchCursor.isNull(fragment.dispatchCursor
				.getColumnIndex(LocalDatabase.freightAmountColumn)) ? "----" : 
			fragment.dispatchCursor.getString(fragment.dispatchCursor
					.getColumnIndex(LocalDatabase.freightAmountColumn)) );
		
		((TextView)childView.findViewById(R.id.dispatchNoOfCartoonsValue))
		.setText( fragment.dispatchCursor.isNull(fragment.dispatchCursor
				.getColumnIndex(LocalDatabase.noOfCartoonColumn)) ? "----" : 
			fragment.dispatchCursor.getString(fragment.dispatchCursor
					.getColumnIndex(LocalDatabase.noOfCartoonColumn)) );
		
		// The product lines are queried anew for every child view, keyed by the delivery server id
		// read as an int. Each query replaces the fragment's previous productCursor, closed here.
		if (fragment.productCursor != null)
			fragment.productCursor.close();
		// Keyed by the group row, so dispatchCursor must still be on groupPosition at this point.
		fragment.productCursor = fragment.dbHelper.getPendingOrderDeliveryProducts(
				fragment.dispatchCursor.getInt( fragment.dispatchCursor
						.getColumnIndex(LocalDatabase.orderDeliveryServerIdColumn) ) );
		// The table is looked up inside this child view, so each bind fills only its own table.
		TableLayout productTable = (TableLayout) childView.findViewById(R.id.dispatchProductTableLayout);
		if( !fragment.dbHelper.database.isOpen() )
			fragment.dbHelper.open();
		Log.d(BaseApplication.logTag, "Count Sub Products : " + fragment.productCursor.getCount());
		
		// With no product lines, the table and the total text are cleared and the view returned.
		if (fragment.productCursor.getCount() > 0) {
			// Rows left from an earlier bind of a recycled view are removed first; otherwise the
			// lines would pile up.
			productTable.removeAllViews();
			// Sum of the line totals after discount, used only for the total text below.
			double totalAmt = 0;

			// The fresh cursor starts before its first row, so moveToNext visits each product line
			// once.
			while (fragment.productCursor.moveToNext()) {

				String pId = fragment.productCursor.getString(fragment.productCursor
						.getColumnIndex(LocalDatabase.orderProductProductIdColumn));
				// Each product line is inflated with no parent and wrapped in a full-width
				// LinearLayout before it goes into the table.
				View productRow = fragment.getActivity().getLayoutInflater().
						inflate(R.layout.frag_dispatch_product_list, null);
				// The container is built with the application context held by the fragment.
				LinearLayout rowContainer = new LinearLayout(fragment.context);
				rowContainer.setLayoutParams(new ViewGroup.LayoutParams(
						  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				TextView pList = (TextView) productRow
						.findViewById(R.id.dispatchProductNameValue);
				TextView quantity = (TextView) productRow
						.findViewById(R.id.dispatchProductQuantityValue);
				TextView rate = (TextView) productRow.findViewById(R.id.dispatchProductRateValue);
				TextView discount = (TextView) productRow.findViewById(R.id.dispatchProductDiscountValue);
				TextView amount = (TextView) productRow.findViewById(R.id.dispatchProductAmountValue);

				// The product name is looked up by the line's product id.
				pList.setText("" + fragment.dbHelper.getProductName(pId));
				double Quantity = 
						fragment.productCursor.getDouble(fragment.productCursor
								.getColumnIndex(LocalDatabase.deliveryProductQuantityColumn));
				// Rate and discount are read straight from the cursor as doubles; the discount is
				// a percent.
				double Rate = fragment.productCursor.getDouble(fragment.productCursor
								.getColumnIndex(LocalDatabase.deliveryProductPriceColumn));
				double Discount = fragment.productCursor.getDouble(fragment.productCursor
								.getColumnIndex(LocalDatabase.deliveryProductDiscountColumn));
				// Line total is quantity times rate less the discount percent: 4 × 25.0 at 10
				// gives 100.0 − 10.0 = 90.0.
				double Total = (Quantity * Rate) - ((Quantity * Rate) * (Discount / 100));

				totalAmt += Total;

					// The line values are shown as raw doubles, such as 4.0 or 90.0, with no
					// rounding.
					quantity.setText("" + Quantity);
					rate.setText("" + Rate);
					discount.setText("" + Discount);
					amount.setText("" + Total);

				rowContainer.addView(productRow);
				productTable.addView(rowContainer);
			}
			// Rounded to 15 significant digits before rounding UP, so 0.1 + 0.2
			// (0.30000000000000004) shows as 0.30.
			BigDecimal bigTot = new BigDecimal(totalAmt, new MathContext(15));
			bigTot = bigTot.setScale(2, RoundingMode.UP);
			// The grand total goes into this child's own total text, prefixed with "Total Amount:
			// ".
			TextView totalAmountText = (TextView) childView.findViewById(R.id.dispatchQuantityTotal);
			totalAmountText.setText("Total Amount: " + bigTot);
			return childView;
			

		} else {
			productTable.removeAllViews();
			((TextView) childView.findViewById(R.id.dispatchQuantityTotal)).setText("");
			return childView;
		}
		
	}
	
	
	@Override
	protected Cursor getChildrenCursor(Cursor groupCursor) {
		
		// Reads the server id through the cached deliveryIdColumn from the group cursor that the
		// base class passes in, positioned on the group being expanded. The returned cursor is
		// handed to the base class, which caches it for that group.
		Cursor childCursor = fragment.dbHelper.getOrderDeliveries( groupCursor.getInt( fragment.deliveryIdColumn) );
		
		// Logs the child count together with the group's delivery id and order id.
		Log.d(BaseApplication.logTag, "child Count : "+childCursor.getCount() + " : " +
				groupCursor.getInt( fragment.deliveryIdColumn) + " : " +
						groupCursor.getInt( groupCursor.getColumnIndex( LocalDatabase.orderDeliveryOrderIdColumn) ));
		
		
		return childCursor;
		
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// The super call binds the mapped columns and leaves dispatchCursor on groupPosition,
		// which every read below relies on.
		View currentHeaderLayout = super.getGroupView(groupPosition, isExpanded, convertView, parent);
		
		String deliveryId = fragment.dispatchCursor.getString( fragment.dispatchCursor	.getColumnIndex(LocalDatabase.orderDeliveryServerIdColumn) );
		// A null delivery date becomes an empty string before conversion.
		String deliveryDate = fragment.dispatchCursor.isNull(fragment.dispatchCursor
				.getColumnIndex(LocalDatabase.orderDeliveryDateColumn)) ? "" : 
			fragment.dispatchCursor.getString(fragment.dispatchCursor
					.getColumnIndex(LocalDatabase.orderDeliveryDateColumn));
		
		// Null totals default to "0", so the BigDecimal parse below always gets a number.
		String totalQty = fragment.dispatchCursor
				.isNull(fragment.dispatchCursor
						.getColumnIndex("total_qty")) ? "0"
				: fragment.dispatchCursor.getString(fragment.dispatchCursor
						.getColumnIndex("total_qty"));
		String totalAmount = fragment.dispatchCursor
				.isNull(fragment.dispatchCursor.getColumnIndex("amount")) ? "0"
				: fragment.dispatchCursor.getString(fragment.dispatchCursor
						.getColumnIndex("amount"));
		// Rounded toward positive infinity to two places: 12.341 becomes 12.35, and "0" becomes
		// 0.00.
		totalQty = new BigDecimal(totalQty).setScale(2, RoundingMode.CEILING)
				.toString();
		totalAmount = new BigDecimal(totalAmount).setScale(2,
				RoundingMode.CEILING).toString();
		
		// The stored year-first date is shown with its parts reordered day first.
		String dispatchFormattedDate = DateFormatUtils.convertDate(deliveryDate, "yyyy-MM-dd", "dd-MM-yyyy");
		
		((TextView)currentHeaderLayout.findViewById(R.id.dispatchHeaderDeliveryId))
		.setText("Dispatch Id #"+deliveryId);
		((TextView)currentHeaderLayout.findViewById(R.id.dispatchHeaderDeliveryDate))
		.setText(dispatchFormattedDate);
		((TextView)currentHeaderLayout.findViewById(R.id.dispatchHeaderTotalAmount))
		.setText("Amount: "+totalAmount);
		((TextView)currentHeaderLayout.findViewById(R.id.dispatchHeaderTotalQty))
		.setText("Total Quantity: "+totalQty);
		
		
		return currentHeaderLayout;
	}
	

}
