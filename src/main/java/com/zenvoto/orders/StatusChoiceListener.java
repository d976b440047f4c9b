/*
 * Applies a status picked in the dialog as the filter and reloads the list from its first page.
 */
package com.zenvoto.orders;

import android.content.DialogInterface;

class StatusChoiceListener implements DialogInterface.OnClickListener {

    private final String[] labels;
    final OrderListFragment fragment;

    StatusChoiceListener(OrderListFragment fragment,String[] labels) {
        this.fragment = fragment;
        this.labels = labels;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Kept so the dialog pre-checks this choice next time; the label becomes the status that
        // is queried.
        fragment.statusIndex = which;
        fragment.status = labels[which];

        fragment.offset = 0;
        fragment.cursor = fragment.queryOrders();
        fragment.orders.clear();

        fragment.updateVisibility();
        dialogInterface.dismiss();
    }
}
