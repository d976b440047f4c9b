/*
 * Resets a holder's controls after an upload: progress and cancel views are hidden, and the upload
 * icon returns only when success is false.
 */
package com.zenvoto.messages;

import android.view.View;

class UploadDoneRunnable implements Runnable
{
	final UploadTask task;
	private final Boolean success;

	UploadDoneRunnable(UploadTask task, Boolean success)
	{
		this.task = task;
		this.success = success;
	}

	@Override
	public void run()
	{
		task.holder.uploadIcon.setVisibility(success ? View.GONE : View.VISIBLE);
		task.holder.progressBar.setVisibility(View.GONE);
		task.holder.cancelButton.setVisibility(View.GONE);
	}
}
