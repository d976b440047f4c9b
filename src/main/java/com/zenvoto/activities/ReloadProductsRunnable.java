/*
 * Marks a product load as running, then searches; ProductVisibilityRunnable clears the mark.
 */
package com.zenvoto.activities;

class ReloadProductsRunnable implements Runnable {
	final SelectProductActivity activity;

	ReloadProductsRunnable(SelectProductActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.loadingMore = true;
		activity.searchProducts();
	}
}
