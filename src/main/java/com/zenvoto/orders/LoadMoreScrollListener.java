/*
 * Watches the message list's scrolling and starts a background load of an older page once the list
 * settles idle with its first row at the top. onScroll only records the latest position. The
 * decision is made in onScrollStateChanged, so a load is triggered when the list stops, not while
 * it moves.
 */
package com.zenvoto.orders;

import android.view.View;
import android.widget.AbsListView;

//Message scroll listener class to load more messages when scrolled upwards
class LoadMoreScrollListener implements AbsListView.OnScrollListener {

    private int scrollState;
    private int firstVisibleItem;
    private int visibleItemCount;
    final ProfileFragment fragment;

    LoadMoreScrollListener(ProfileFragment profileFragment) {
        super();
        this.fragment = profileFragment;
    }

    private void maybeLoadMore() {
        // visibleItemCount > 0 keeps an empty list from triggering a load, and all three
        // conditions must hold, e.g. a fling that ends at row 0.
        if ((visibleItemCount > 0) && (scrollState == SCROLL_STATE_IDLE) && (firstVisibleItem == 0)) {
            //Top reached so load older messages
            if ((!fragment.loading) && (fragment.totalCount > fragment.messages.size())) {
                //Show progress
                fragment.progressLayout.setVisibility(View.VISIBLE);
                // The worker runs MessageLoader, which sets fragment.loading and later posts the
                // UI update. totalCount > messages.size() stops requests once every stored message
                // is in the list.
                new Thread(null, fragment.loadRunnable).start();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        maybeLoadMore();
    }
}
