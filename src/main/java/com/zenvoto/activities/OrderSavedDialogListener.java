/*
 * OK handler of SaveOrderTask's success dialog. It closes the dialog, then goes back to
 * FragmentChangeActivity with CLEAR_TOP, so the screens above an existing instance are finished,
 * and uses the right-side slide.
 */
package com.zenvoto.activities;

import android.content.DialogInterface;
import android.content.Intent;

import com.koops.rmeng.customer.R;

class OrderSavedDialogListener implements DialogInterface.OnClickListener {
    final SaveOrderTask saveTask;

    OrderSavedDialogListener(SaveOrderTask saveTask) {
        this.saveTask = saveTask;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        arg0.dismiss();

        // saveTask.activity is the confirm-order screen that started the save.
        saveTask.activity.startActivity(new Intent(saveTask.activity, FragmentChangeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        saveTask.activity.overridePendingTransition(R.anim.right_out, R.anim.right_in);
    }
}
