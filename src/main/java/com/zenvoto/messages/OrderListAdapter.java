/*
 * Shows ItemSummary orders in rows built from display_all_orders_sub_layout, reusing each row's
 * OrderViewHolder through the view tag. Each row gets the order number, the amount truncated to
 * two decimals with " Rs.", and the date. The row also gets a status label whose colour also
 * paints the left strip. Every branch sets both background and status, so recycled rows carry
 * nothing over.
 */
package com.zenvoto.messages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.koops.rmeng.customer.R;
import com.zenvoto.model.ItemSummary;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;

public class OrderListAdapter extends ArrayAdapter {
	/**
	 * The same list handed to ArrayAdapter; every element is expected to be an ItemSummary.
	 */
	private ArrayList orders;
	Activity activity;

	public OrderListAdapter(Activity activity, int textViewResourceId, ArrayList objects) {
		super(activity, textViewResourceId, objects);
		this.orders = objects;
		this.activity=activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final OrderViewHolder holder;
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent, so the layout's root layout parameters are not applied.
			convertView = inflater.inflate(R.layout.display_all_orders_sub_layout, null);
			holder = new OrderViewHolder(convertView);
			
			convertView.setTag(holder);
		} else {
			// view already defined, retrieve view holder
			holder = (OrderViewHolder) convertView.getTag();
		}
		
		ItemSummary o = (ItemSummary) orders.get(position);
		
		int number = o.getOrderId();
		String date = o.getDate();
		String status = o.getStatus();
		Double amt = o.getAmount();
		// Rounded to 15 significant digits, so 0.29 stays 0.29, then DOWN truncates: 12.999 shows
		// as 12.99. A null amount throws on unboxing.
		BigDecimal a = new BigDecimal(amt, new MathContext(15)).setScale(2, RoundingMode.DOWN);
		// An order id of 0 marks the row light grey; every other row is reset to transparent.
		if(number==0){
			holder.row.setBackgroundColor(Color.LTGRAY);
		}else{holder.row.setBackgroundColor(Color.TRANSPARENT);}
		holder.orderNo.setText("Order No. #" + number);
		// For example, an amount of 1250.5 shows as "1250.50 Rs.".
		holder.amount.setText(a + " Rs.");
		holder.date.setText(date);
		
		
		// Matching ignores case, so "Closed" and "CLOSED" both hit this chain. A null status
		// throws here.
		if(status.equalsIgnoreCase("open")){
			holder.status.setText("OPEN");
			holder.status.setTextColor(activity.getResources().getColor(R.color.order_inprocess));
			holder.leftView.setBackgroundColor(activity.getResources().getColor(R.color.order_inprocess));
		}
		else if(status.equalsIgnoreCase("pending")){
			holder.status.setText("PENDING");
			holder.status.setTextColor(activity.getResources().getColor(R.color.order_pending));
			holder.leftView.setBackgroundColor(activity.getResources().getColor(R.color.order_pending));
		}
		else if(status.equalsIgnoreCase("closed")){
			holder.status.setText("CLOSED");
			holder.status.setTextColor(activity.getResources().getColor(R.color.order_close));
			holder.leftView.setBackgroundColor(activity.getResources().getColor(R.color.order_close));
		}
		else if(status.equalsIgnoreCase("cancelled")){
			holder.status.setText("CANCELLED");
			holder.status.setTextColor(activity.getResources().getColor(R.color.order_cancel));
			holder.leftView.setBackgroundColor(activity.getResources().getColor(R.color.order_cancel));
		}
		else{
			// Any other status shows none, rather than a recycled row's.
			holder.status.setText("");
			holder.leftView.setBackgroundColor(Color.TRANSPARENT);
		}

		return convertView;
	}
	
	
}
