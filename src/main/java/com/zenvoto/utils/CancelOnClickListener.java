/*
 * Dialog button handler that cancels its dialog, whichever button was pressed.
 */
package com.zenvoto.utils;

import android.content.DialogInterface;

class CancelOnClickListener implements
		DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();

	}

}
