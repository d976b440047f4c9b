/*
 * Starts loading the next page on a background thread when the list stops scrolling at its last
 * row.
 */
package com.zenvoto.orders;

import android.view.View;
import android.widget.AbsListView;

class OrderScrollListener implements AbsListView.OnScrollListener {

    /**
     * One past the last visible row. For example, first visible 15 plus 5 visible gives 20, which
     * matches an adapter holding 20 rows.
     */
    private int lastVisible;
    private int visibleCount;
    private int scrollState;
    final OrderListFragment fragment;

    OrderScrollListener(OrderListFragment fragment) {
        this.fragment = fragment;
    }

    // Loads the next page once the list rests at its end and the last query returned a full page of 20 rows
    private void checkLoadMore() {
        // Checked only when the scroll state changes, so reaching the end counts once scrolling
        // settles.
        if ((visibleCount > 0) &&
                (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) &&
                (lastVisible == fragment.adapter.getCount()) && !fragment.loadingMore && (fragment.cursor.getCount() == 20)) {
            fragment.progressLayout.setVisibility(View.VISIBLE);
            // The progress row is shown before the thread starts; RefreshTask hides it.
            new Thread(null, fragment.loadMoreTask).start();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastVisible = firstVisibleItem + visibleItemCount;
        this.visibleCount = visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        checkLoadMore();
    }
}
