/*
 * Handles No in the offline dialog from ChangePasswordClickListener by cancelling the dialog, so
 * nothing else happens.
 */
package com.zenvoto.orders;

import android.content.DialogInterface;

	class DialogCancelListener implements DialogInterface.OnClickListener
	{
		final ChangePasswordClickListener parent;

		DialogCancelListener(ChangePasswordClickListener parent)
		{
			this.parent = parent;
		}
			
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			dialog.cancel();			
		}
		
	}
