/*
 * Reacts to category spinner selections by writing the picked OrderLine's id into the activity's
 * shared search fields and then asking the activity to search again.
 */
package com.zenvoto.activities;

import android.view.View;
import android.widget.AdapterView;

import com.zenvoto.model.OrderLine;

class ProductSelectListener implements AdapterView.OnItemSelectedListener {

	final SelectProductActivity activity;
	ProductSelectListener( SelectProductActivity activity )
	{
		this.activity = activity;
	}
	
	// Switching category resets the search and reloads the product list from the start
	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) 
	{
		// Reads from activity.categorySpinner rather than parent, so this listener only makes
		// sense attached to that spinner.
		OrderLine category = (OrderLine) activity.categorySpinner.getItemAtPosition(position);
		activity.categoryId = category.getId();
		activity.searchText = "";
		activity.products.clear();
		activity.offset = 0;
		// Runs after the resets, so the search starts at offset 0 with an empty list.
		activity.searchProducts();
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		
	}

}
