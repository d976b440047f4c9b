/*
 * Hides the download, progress and cancel views of a finished task's holder;
 * AttachmentDownloadTask posts it after a successful download.
 */
package com.zenvoto.messages;

import android.view.View;

class DownloadDoneRunnable implements Runnable
{
	final AttachmentDownloadTask task;
	DownloadDoneRunnable(AttachmentDownloadTask task){
		this.task = task;
	}
	
	@Override
	public void run() {
		task.holder.downloadButton.setVisibility(View.GONE);
		task.holder.progressBar.setVisibility(View.GONE);
		task.holder.cancelButton.setVisibility(View.GONE);
	}
}
