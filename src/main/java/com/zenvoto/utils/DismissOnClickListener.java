/*
 * Dialog button handler that dismisses its dialog, whichever button was pressed.
 */
package com.zenvoto.utils;

import android.content.DialogInterface;

class DismissOnClickListener implements
		DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

	}

}
