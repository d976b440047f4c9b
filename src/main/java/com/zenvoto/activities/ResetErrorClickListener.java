/*
 * OK handler for the failed reset alert; it closes the LoginActivity dialog reached through the
 * owning task.
 */
package com.zenvoto.activities;

import android.content.DialogInterface;

class ResetErrorClickListener implements DialogInterface.OnClickListener {
	final ResetPasswordTask owner;

	ResetErrorClickListener(ResetPasswordTask o) {
		owner = o;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.activity.dialog.dismiss();
	}
}
