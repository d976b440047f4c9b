/*
 * Posted to the UI thread by NewsAttachmentDownloadTask after a successful download, it hides the
 * download icon, progress bar and cancel icon of that task's attachment row.
 */
package com.zenvoto.messages;

import android.view.View;

class HideDownloadViewsRunnable implements Runnable {
	final NewsAttachmentDownloadTask downloadTask;

	HideDownloadViewsRunnable(NewsAttachmentDownloadTask task) {
		downloadTask = task;
	}

	@Override
	public void run() {
		downloadTask.attachment.downloadImage.setVisibility(View.GONE);
		downloadTask.attachment.progressBar.setVisibility(View.GONE);
		downloadTask.attachment.cancelImage.setVisibility(View.GONE);
	}
}
