/*
 * OK handler for the reset-mail-sent alert; it closes the LoginActivity dialog reached through the
 * owning task.
 */
package com.zenvoto.activities;

import android.content.DialogInterface;

class ResetSuccessClickListener implements DialogInterface.OnClickListener {
	final ResetPasswordTask owner;

	ResetSuccessClickListener(ResetPasswordTask o) {
		owner = o;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.activity.dialog.dismiss();
	}
}
