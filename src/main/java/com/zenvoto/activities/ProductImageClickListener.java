/*
 * Opens FullScreenImagePreviewActivity for a tapped product image, passing the row's position and
 * the adapter's whole item list. The list goes in as a Serializable extra, so each element in it
 * must serialize.
 */
package com.zenvoto.activities;

import android.content.Intent;
import android.view.View;

class ProductImageClickListener implements View.OnClickListener {

	private final int position;
	final ProductAdapter adapter;

	ProductImageClickListener (ProductAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	public void onClick(View v) {
		Intent intent = new Intent (adapter.activity, FullScreenImagePreviewActivity.class);
		intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra ("position", position);
		intent.putExtra ("items", adapter.items);
		adapter.activity.startActivity (intent);
	}
}
