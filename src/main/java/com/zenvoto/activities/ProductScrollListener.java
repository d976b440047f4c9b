/*
 * Loads the next page of products when the list comes to rest with its last row on screen.
 * onScroll records the visible window and onScrollStateChanged checks it; a full page of 30 from
 * the last query, with no load already running, starts the activity's loadMoreTask on a new
 * thread.
 */
package com.zenvoto.activities;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

import com.zenvoto.config.BaseApplication;

class ProductScrollListener implements AbsListView.OnScrollListener {

	final SelectProductActivity activity;
	private int visibleItemCount,
		lastVisibleItem,
		scrollState;

	ProductScrollListener (SelectProductActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScroll(AbsListView listView, int firstVisibleItem, int visCount,
		int totCount) {
		// Index just past the last visible row; it equals the adapter count only when the last
		// item shows, e.g. first 25 plus 5 visible is 30 of 30.
		lastVisibleItem = firstVisibleItem + visCount;
		this.visibleItemCount = visCount;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		loadMoreIfAtEnd();
	}

	// Loads the next page once the list rests at its last item and the last page was full
	private void loadMoreIfAtEnd() {
		if (visibleItemCount > 0 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
			lastVisibleItem == activity.adapter.getCount() && ! activity.loadingMore &&
			activity.productCursor.getCount() == 30) {
			Log.i (BaseApplication.logTag, "GETTING PRODUCTS GETTING PRODUCTS.....");
			activity.progressBar.setVisibility(View.VISIBLE);
			new Thread (null, activity.loadMoreTask).start();
		}
	}
}
