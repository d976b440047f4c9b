/*
 * Saves a quantity field's row into the activity's picks when the field loses focus, using the
 * ProductViewHolder tagged on that field.
 */
package com.zenvoto.activities;

import android.view.View;

class ProductFocusListener implements View.OnFocusChangeListener {

	final ProductAdapter adapter;

	ProductFocusListener (ProductAdapter adapter) {
		this.adapter = adapter;
	}

	public void onFocusChange(View view, boolean gainFocus) {
		if (! gainFocus) {
			ProductViewHolder reference = (ProductViewHolder) view.getTag();
			adapter.activity.saveRow (reference);
		}
	}
}
