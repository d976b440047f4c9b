/*
 * Dialog button handler that only dismisses the clicked dialog, leaving the surrounding
 * FragmentChangeActivity running.
 */
package com.zenvoto.activities;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final FragmentChangeActivity activity;

    DismissDialogListener(FragmentChangeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
