/*
 * Cancels the password update when its progress dialog is cancelled, interrupting the background
 * call; onPostExecute then never runs.
 */
package com.zenvoto.orders;

import android.content.DialogInterface;

	class ProgressCancelListener implements DialogInterface.OnCancelListener 
	{

		final PasswordUpdateTask task;
		
		ProgressCancelListener(PasswordUpdateTask task)
		{
			this.task = task;
		}
		
		@Override
		public void onCancel(DialogInterface dialog) 
		{
			task.cancel(true);
		}
	}
