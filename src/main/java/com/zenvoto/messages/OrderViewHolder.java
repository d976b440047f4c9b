/*
 * Holds the views of one order row, found once from its base view: the row container, a left
 * strip, and the number, amount, date and status texts.
 */
package com.zenvoto.messages;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koops.rmeng.customer.R;

class OrderViewHolder {

	/**
	 * Used as a coloured strip: OrderListAdapter sets only its background, chosen by order status.
	 */
	TextView leftView;
	TextView orderNo;
	TextView amount;
	TextView date;
	TextView status;

	LinearLayout row;

	public OrderViewHolder(View base) {

		row = (LinearLayout) base.findViewById(R.id.displayAllOrders);

		leftView = (TextView) base.findViewById(R.id.displayAllOrderLeftView);
		orderNo = (TextView) base.findViewById(R.id.displayAllOrdersNo);
		amount = (TextView) base.findViewById(R.id.displayAllOrdersAmount);
		date = (TextView) base.findViewById(R.id.displayAllOrdersDate);
		status = (TextView) base.findViewById(R.id.displayAllOrdersStatus);

	}

}
