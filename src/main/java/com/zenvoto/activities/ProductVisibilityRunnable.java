/*
 * Updates the product screen once a load ends: hides the progress bar, shows the grid or the
 * no-products text according to hasProducts, refreshes the adapter and clears loadingMore.
 */
package com.zenvoto.activities;

import static com.zenvoto.config.BaseApplication.logTag;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.koops.rmeng.customer.R;

class ProductVisibilityRunnable implements Runnable {
	final SelectProductActivity activity;

	ProductVisibilityRunnable(SelectProductActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.progressBar.setVisibility(View.GONE);

		Log.i(logTag, "IS PRODUCT : " + activity.hasProducts);
		if (activity.hasProducts) {
			activity.productGrid.setVisibility(View.VISIBLE);
			activity.findViewById(R.id.productIfNoAvailable).setVisibility(View.GONE);
		} else {
			activity.productGrid.setVisibility(View.GONE);
			activity.findViewById(R.id.productIfNoAvailable).setVisibility(View.VISIBLE);
			((TextView) activity.findViewById(R.id.productIfNoAvailable))
			.setText(activity.getString(R.string.error_no_products_available_for_this_category));
		}

		activity.adapter.notifyDataSetChanged();
		// Cleared last, after the refresh; ReloadProductsRunnable sets it true before each search.
		activity.loadingMore = false;
	}
}
