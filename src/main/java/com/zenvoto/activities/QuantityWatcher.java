/*
 * Keeps a row's amount in step with its quantity field: after each edit it multiplies the entered
 * quantity by the net rate shown in the row, then saves the row into the activity's picks.
 */
package com.zenvoto.activities;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

class QuantityWatcher implements TextWatcher {
		
	ProductViewHolder row;
	final SelectProductActivity activity;

	public QuantityWatcher (SelectProductActivity activity, ProductViewHolder viewHolder) {
		this.activity = activity;
		this.row = viewHolder;
	}

	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}
	@SuppressLint("SimpleDateFormat") public void afterTextChanged(Editable e) {
		// An empty field counts as 0. Example: quantity 3 with rate text "170.00" gives
		// "Rs.510.00"; the rate text is the discounted value ProductAdapter wrote.
		double qty = TextUtils.isEmpty (e) ? 0 : Double.parseDouble (e.toString());
		double rate = row.rateText.getText().toString().equals("") ? 0 : Double.parseDouble (row.rateText.getText().toString());
		double amt = (qty * rate);

		row.amountText.setText("Rs." + new BigDecimal(amt, new MathContext(15)).setScale(2, RoundingMode.DOWN));
		activity.saveRow (row);
	}
}
