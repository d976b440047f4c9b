/*
 * Supplies filtered cursors for ConfirmOrderProductActivity by searching active transports with
 * the typed constraint.
 */
package com.zenvoto.activities;

import android.database.Cursor;
import android.widget.FilterQueryProvider;

class OrderProductFilterProvider implements FilterQueryProvider {
    final ConfirmOrderProductActivity activity;

    OrderProductFilterProvider(ConfirmOrderProductActivity activity) {
        this.activity = activity;
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        // The database may already be closed when filtering runs, for example by SaveOrderTask, so
        // it is reopened on demand.
        if (!activity.dbHelper.database.isOpen()) {
            activity.dbHelper.open();
        }

        return activity.dbHelper.searchActiveTransports(constraint.toString());
    }
}
