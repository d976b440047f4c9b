/*
 * Re-runs the order search as the order-number text changes. Each change resets to the first page
 * and keeps only the digits as the filter.
 */
package com.zenvoto.orders;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.actionbarsherlock.widget.SearchView;

class OrderQueryListener implements SearchView.OnQueryTextListener {

    final OrderListFragment fragment;

    OrderQueryListener(OrderListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the search view's default handling; filtering happens
        // while typing.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Cleared text removes the number filter and reloads the first page.
        if (TextUtils.isEmpty(newText)) {
            fragment.orderNoFilter = "";
            fragment.offset = 0;
            fragment.cursor = fragment.queryOrders();
            fragment.orders.clear();

            fragment.updateVisibility();
        } else {
            // Text longer than 10 characters is ignored, and the previous filter stays in force.
            if (newText.length() <= 10) {
                // Keeps only digits, e.g. "12-3" -> "123".
                String sanitized = newText.replaceAll("[^0-9]+", "");

                // Text with no digits, such as "ab", shows a toast but still queries with an empty
                // filter.
                if (sanitized.equals("")) {
                    Toast toast = Toast.makeText(fragment.context, "Invalid Order No", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 50);
                    toast.show();
                }

                fragment.orderNoFilter = sanitized;
                fragment.offset = 0;
                fragment.cursor = fragment.queryOrders();
                fragment.orders.clear();

                fragment.updateVisibility();
            }
        }
        return true;
    }
}
