/*
 * Handles the No button of the cancel-order dialog by closing the dialog and leaving the order
 * untouched.
 */
package com.zenvoto.activities;

import android.content.DialogInterface;

class CancelOrderDismissListener implements DialogInterface.OnClickListener {

	final SelectProductActivity activity;

	CancelOrderDismissListener (SelectProductActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
	}
}
