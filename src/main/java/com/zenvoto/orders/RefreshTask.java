/*
 * Runs on the UI thread after LoadMoreTask's query. It appends the new rows, hides the progress
 * row and clears loadingMore so another page can load.
 */
package com.zenvoto.orders;

import android.view.View;

class RefreshTask implements Runnable {

    final OrderListFragment fragment;

    RefreshTask(OrderListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.loadOrders();
        fragment.progressLayout.setVisibility(View.GONE);
        fragment.adapter.notifyDataSetChanged();
        fragment.loadingMore = false;
    }
}
