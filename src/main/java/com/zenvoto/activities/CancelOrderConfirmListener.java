/*
 * Handles the Yes button of the cancel-order dialog by clearing the product preferences editor and
 * returning to FragmentChangeActivity with a slide animation.
 */
package com.zenvoto.activities;

import android.content.DialogInterface;
import android.content.Intent;

import com.koops.rmeng.customer.R;

class CancelOrderConfirmListener implements DialogInterface.OnClickListener {

	final SelectProductActivity activity;

	CancelOrderConfirmListener (SelectProductActivity activity) {
		this.activity = activity;
	}

	public void onClick (DialogInterface dialog, int whichButton) {
		activity.prefsEditor.clear();
		// CLEAR_TOP drops any activities above an existing FragmentChangeActivity in the task.
		activity.startActivity (new Intent (activity, FragmentChangeActivity.class).addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP));
		activity.overridePendingTransition(R.anim.right_out, R.anim.right_in);
	}
}
