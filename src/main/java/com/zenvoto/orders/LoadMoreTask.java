package com.zenvoto.orders;

import android.app.Activity;
import android.util.Log;

import com.zenvoto.config.BaseApplication;

/**
 * Runs on a background thread. Advances the offset past the loaded rows, queries the next page,
 * then hands the UI update to RefreshTask, unless the user has left the screen meanwhile.
 */
class LoadMoreTask implements Runnable {

    final OrderListFragment fragment;

    LoadMoreTask(OrderListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.loadingMore = true;
        Log.i(BaseApplication.logTag, "Loading More: " + fragment.offset);
        // With full pages the offset goes 0 -> 20 -> 40. The old cursor's count is read before
        // queryOrders replaces it.
        fragment.offset += fragment.cursor.getCount();
        fragment.cursor = fragment.queryOrders();
        try {Thread.sleep(1000);} catch (InterruptedException e) {}
        Activity activity = fragment.getActivity();
        if (activity != null)
            activity.runOnUiThread(fragment.refreshTask);
    }
}
