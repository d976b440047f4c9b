/*
 * Saves the order built in ConfirmOrderProductActivity to the local database on a background
 * thread. It writes one pending order row, then one product row for each entry of productList
 * linked by the new row id. A spinner dialog covers the work; afterwards the database is closed
 * and a success or retry alert is shown. Both alerts' OK buttons return to FragmentChangeActivity
 * through listeners that receive this task.
 */
package com.zenvoto.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.koops.rmeng.customer.R;
import com.zenvoto.config.BaseApplication;
import com.zenvoto.model.OrderRecord;

class SaveOrderTask extends AsyncTask<Void, Void, Integer> {
    ProgressDialog progressDialog;
    final ConfirmOrderProductActivity activity;

    SaveOrderTask(ConfirmOrderProductActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        int orderTabId;

        // The account id comes from shared preferences and defaults to 0 when none is stored.
        int account_id = activity.context.getSharedPreferences(BaseApplication.dataKey, Context.MODE_APPEND)
                .getInt(BaseApplication.accountIdKey, 0);

        // The long row id returned by the insert is narrowed to int; -1 marks a failed insert.
        orderTabId = (int) activity.dbHelper.insertOrderTab(0, activity.orderDate, account_id,
                null, "pending", activity.dispatchPeriod, activity.transport, activity.others, 0, null, null);

        // Product rows are written only when the order row was created; for example, 3 products
        // give 3 inserts, each carrying that order id.
        if (orderTabId != -1) {
            for (int i = 0; i < activity.productList.size(); i++) {
                // Entries are cast to OrderRecord; rate and discount are unboxed with doubleValue,
                // so they must not be null.
                OrderRecord newOrd = (OrderRecord) activity.productList.get(i);
                activity.dbHelper.insertOrderProduct(0, 0, orderTabId,
                        newOrd.getProductId(), newOrd.getQuantity(),
                        newOrd.getRate().doubleValue(), newOrd.getDiscount().doubleValue(), null,
                        null, 0);

            }
        }

        return orderTabId;
    }

    /**
     * Called After Insertion
     *
     * @param ordId Order Tab Inserted ID
     */
    @Override
    protected void onPostExecute(Integer ordId) {

        super.onPostExecute(ordId);

        // progressDialog was created in onPreExecute, which runs before this callback.
        progressDialog.dismiss();

        // The database is closed after the background inserts finish, if it is still open.
        if (activity.dbHelper.database.isOpen()) {
            activity.dbHelper.close();
        }

        // ordId is the order row id from doInBackground, so -1 means the order row was not saved.
        if (ordId != -1) {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle("New Order").setMessage("Your Order Saved Successfully.")
                    .setIcon(R.drawable.success).setCancelable(false)
                    .setPositiveButton("OK", new OrderSavedDialogListener(this));
            alert.create().show();

        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle("Retry")
                    .setMessage("There is some problem, Go Back and Try Again")
                    .setCancelable(false).setIcon(R.drawable.fail)
                    .setPositiveButton("OK", new OrderRetryDialogListener(this));
            alert.create().show();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Shown on the main thread before doInBackground; it is non-cancelable so the save cannot
        // be interrupted from the dialog.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Inserting Order...");
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

}
