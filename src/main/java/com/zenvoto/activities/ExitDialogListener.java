/*
 * Dialog button handler that closes FragmentChangeActivity and replaces the default exit animation
 * with the right_out and right_in pair.
 */
package com.zenvoto.activities;

import android.content.DialogInterface;

import com.koops.rmeng.customer.R;

class ExitDialogListener implements DialogInterface.OnClickListener {
    final FragmentChangeActivity activity;

    ExitDialogListener(FragmentChangeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        activity.finish();
        // Called right after finish() so that the custom transition applies to this exit.
        activity.overridePendingTransition(R.anim.right_out, R.anim.right_in);
    }
}
