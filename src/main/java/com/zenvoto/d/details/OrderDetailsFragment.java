/*
 * Shows one order's header fields and its product lines with a grand total, all built once in
 * onCreateView from the local database. The order is found by its server id when the "order_id"
 * argument is non-zero, and otherwise by its local id from "m_order_id". The same choice drives
 * both the order query and the product query. onDestroy closes both cursors and the database
 * opened in onCreateView.
 */
package com.zenvoto.d.details;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.koops.rmeng.customer.R;
import com.zenvoto.config.BaseApplication;
import com.zenvoto.database.LocalDatabase;
import com.zenvoto.utils.DateFormatUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class OrderDetailsFragment extends SherlockFragment {

	/**
	 * Server-side order id from the arguments; 0 when absent, which switches lookups to mOrderId.
	 * After onCreateView it holds whichever id was used.
	 */
	int orderId;
	/**
	 * Local order id, used only when orderId is 0.
	 */
	int mOrderId;
	LocalDatabase dbHelper;
	Cursor orderCursor, productCursor;
	TextView orderNoText, customerNameText, orderDateText, transportText, dispatchPeriodText,
	othersText;
	String orderNo, customerName, orderDate, transport, dispatchPeriod, others;
	Context context;
	/**
	 * Last inflated product row; it is rewritten on each pass of the product loop.
	 */
	private View productRow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.frag_order_details, container, false);
		context = getSherlockActivity().getApplicationContext();
		if (getArguments() != null){
			orderId = getArguments().getInt("order_id");
			mOrderId = getArguments().getInt("m_order_id");
			Log.d(BaseApplication.logTag, "order id - " + orderId + ": m_order_id - " + mOrderId);
		}else{
			Log.d(BaseApplication.logTag, "Nothing");
		}

		orderNoText = (TextView)rootView.findViewById(R.id.orderAllNoValue);
		customerNameText = (TextView)rootView.findViewById(R.id.orderAllCustNameValue);
		orderDateText = (TextView)rootView.findViewById(R.id.orderAllOrderDateValue);
		transportText = (TextView)rootView.findViewById(R.id.orderAllTransportValue);
		dispatchPeriodText = (TextView)rootView.findViewById(R.id.orderAllDispatchPeriodValue);
		othersText = (TextView)rootView.findViewById(R.id.orderAllOthersValue);

		dbHelper = new LocalDatabase(context);
		dbHelper.open();
		
		// The flag must be computed before orderId is overwritten. With order_id 0 and m_order_id
		// 17, useServerId is false and both queries use 17 as a local id.
		boolean useServerId = orderId != 0;
		orderId = orderId == 0 ? mOrderId : orderId;
		orderCursor = dbHelper.getOrderDetails(Integer.toString(orderId), useServerId);

		if (orderCursor != null) {
			if(orderCursor.getCount() > 0) {
				orderCursor.moveToFirst();

				// An order with no server id shows "Not Synced" as its number.
				orderNo = orderCursor.isNull(orderCursor.getColumnIndex(LocalDatabase.orderServerIdColumn)) ? 
						"Not Synced" : orderCursor.getString(orderCursor
								.getColumnIndex(LocalDatabase.orderServerIdColumn)); 

				// The customer name uses getColumnIndexOrThrow, so the query must return the
				// account name column.
				customerName = orderCursor.getString(orderCursor
						.getColumnIndexOrThrow(LocalDatabase.accountNameColumn));

				// A null or empty transport shows "----"; the dispatch period below follows the
				// same rule.
				transport = orderCursor.isNull(orderCursor .getColumnIndex(LocalDatabase.orderTransportColumn))
						|| orderCursor.getString(orderCursor.getColumnIndex(LocalDatabase.orderTransportColumn)).equals("") ? "----" 
								: orderCursor.getString(orderCursor.getColumnIndex(LocalDatabase.orderTransportColumn));

				orderDate = orderCursor.isNull(orderCursor .getColumnIndex(LocalDatabase.orderDateColumn)) ? 
						"----" : 
							DateFormatUtils.formatDate(orderCursor.getString(orderCursor
									.getColumnIndex(LocalDatabase.orderDateColumn)));

				dispatchPeriod = orderCursor .isNull(orderCursor.getColumnIndex(LocalDatabase.orderExpectedDeliveryColumn))
						|| orderCursor.getString(orderCursor.getColumnIndex(LocalDatabase.orderExpectedDeliveryColumn)).equals("") ? "----" : orderCursor
								.getString(orderCursor.getColumnIndex(LocalDatabase.orderExpectedDeliveryColumn));

				others = orderCursor .isNull(orderCursor.getColumnIndex(LocalDatabase.orderOthersColumn)) ? 
						"----" : 
							orderCursor.getString(orderCursor.getColumnIndex(LocalDatabase.orderOthersColumn));
				// The literal text "null" is treated as empty too.
				others = others.equals("null") || others.equals("") ? "----" : others;


				orderNoText.setText(orderNo);
				customerNameText.setText(customerName);
				orderDateText.setText(orderDate);
				transportText.setText(transport);
				dispatchPeriodText.setText(dispatchPeriod);
				othersText.setText(others);
				
				TableLayout productTable = (TableLayout) rootView.findViewById(R.id.productListByOrder);

				// The product query below needs the database open, so it is reopened here if
				// closed.
				if( !dbHelper.database.isOpen() )
					dbHelper.open();

				productCursor = dbHelper.getOrderProductsPending(Integer.toString(orderId),useServerId);
				if (productCursor.getCount() > 0) {
					// a non-zero company discount status hides the discount column
					boolean noDiscount = dbHelper.getCompanyDiscountStatus() != 0; 
					// Hides or shows the discount title; each row's discount cell is hidden the
					// same way inside the loop.
					rootView.findViewById(R.id.orderProductDiscountTitle)
					.setVisibility( noDiscount ? View.GONE : View.VISIBLE);

					double totalAmt = 0;
					boolean productFound = false;

					while (productCursor.moveToNext()) {
						// Inflated with no parent and wrapped in a full-width LinearLayout before
						// it goes into the table.
						productRow = inflater.inflate(R.layout.list_order_product_view, null);
						LinearLayout rowContainer = new LinearLayout(context);
						rowContainer.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

						TextView pList = (TextView) productRow
								.findViewById(R.id.orderProductName);

						// A non-empty product code is shown in brackets before the name, as in
						// "[P12] Bolt"; otherwise only the name is shown. The query must return
						// "pcode" and "pname".
						String pCode = productCursor.isNull(productCursor.getColumnIndex("pcode"))
								|| productCursor.getString(productCursor.getColumnIndex("pcode")).equals("") ? "" : "[" + 
								productCursor.getString(productCursor.getColumnIndex("pcode")) + "] ";
						
						pList.setText(pCode + productCursor.getString(productCursor.getColumnIndex("pname")));
						
						// Quantity, discount and rate are read as strings and parsed, so a value
						// that is not a number makes parseDouble throw.
						double Quantity = Double.parseDouble(productCursor
								.getString(productCursor.getColumnIndex(LocalDatabase.orderProductQuantityColumn)));
						double Discount = Double.parseDouble(productCursor
								.getString(productCursor.getColumnIndex(LocalDatabase.orderProductDiscountColumn)));
						double Rate = Double.parseDouble(productCursor
								.getString(productCursor.getColumnIndex(LocalDatabase.orderProductRateColumn)));
						// Line total is quantity times rate less the discount percent: 3 × 20.0 at
						// 5 percent gives 60.0 − 3.0 = 57.0.
						double Total = (Quantity * Rate) - ((Quantity * Rate) * (Discount / 100));

						totalAmt += Total;

						((TextView) productRow.findViewById(R.id.orderProductQuantity)).setText(""+Quantity);
						((TextView) productRow.findViewById(R.id.orderProductRate)).setText(""+new BigDecimal(Rate, new MathContext(15)).setScale(2, RoundingMode.DOWN));
						TextView discount = (TextView) productRow.findViewById(R.id.orderProductDiscount);
						if( noDiscount )
							discount.setVisibility(View.GONE);
						else {
							discount.setVisibility(View.VISIBLE);
							discount.setText(""+new BigDecimal(Discount, new MathContext(15)).setScale(2, RoundingMode.DOWN));
						}
						((TextView) productRow.findViewById(R.id.orderProductAmount)).setText(""+new BigDecimal(Total, new MathContext(15)).setScale(2, RoundingMode.DOWN));

						rowContainer.addView(productRow);
						productTable.addView(rowContainer);
						productFound = true;
					} 
					if( productFound ) {
						rootView.findViewById(R.id.tableRowProductNotFound).setVisibility(View.GONE);
						rootView.findViewById(R.id.orderAllProductTitles).setVisibility(View.VISIBLE);}
					else {
						rootView.findViewById(R.id.tableRowProductNotFound).setVisibility(View.VISIBLE);
						rootView.findViewById(R.id.orderAllProductTitles).setVisibility(View.GONE);
					}

					// Cut to 15 significant digits to drop floating-point noise, then truncated to
					// two places, unlike the round-up on the dispatch screen: 57.0049 shows as
					// 57.00.
					BigDecimal bigTot = new BigDecimal(totalAmt, new MathContext(15));
					bigTot = bigTot.setScale(2, RoundingMode.DOWN);
					((TextView) rootView.findViewById(R.id.totalAmount)).setText("Total Amount : " + bigTot);
					rootView.findViewById(R.id.totalAmount).setVisibility(View.VISIBLE);
				}else{
					rootView.findViewById(R.id.tableRowProductNotFound).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.orderAllProductTitles).setVisibility(View.GONE);
				}
			} else {
				// An order id that matches nothing only shows a toast, and the fields keep their
				// layout defaults.
				Toast.makeText(context, "No Orders are Available", Toast.LENGTH_LONG)
				.show();
			}
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both cursors are closed before the database they came from.
		if (orderCursor != null)
			orderCursor.close();
		if (productCursor != null)
			productCursor.close();
		if( dbHelper != null && dbHelper.database.isOpen() )
			dbHelper.close();
	}
}
