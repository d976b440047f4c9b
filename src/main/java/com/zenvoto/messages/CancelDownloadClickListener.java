/*
 * Cancels an attachment download from its cancel button by deleting the attachment's temp file in
 * the adapter's processing folder, then restoring the download button and hiding the progress and
 * cancel views.
 */
package com.zenvoto.messages;

import android.view.View;
import android.widget.Toast;

import java.io.File;

class CancelDownloadClickListener implements View.OnClickListener { 
	
	final NewsCursorAdapter adapter;

	CancelDownloadClickListener(NewsCursorAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		AttachmentViewHolder holder = (AttachmentViewHolder) v.getTag();
		// The name keeps its leading slash, so it joins directly onto processingDir.
		String nameStr = holder.url.substring(holder.url.lastIndexOf("/"));
		
		// Deleting the temporary file makes the running download stop
		File tempFile = new File(adapter.processingDir + nameStr);
		// When no temp file exists or deletion fails, the row is left unchanged and no toast
		// appears.
		if (tempFile.exists())
		{
			if (tempFile.delete())
			{
				holder.progressBar.setVisibility(View.GONE);
				holder.cancelImage.setVisibility(View.GONE);
				holder.downloadImage.setVisibility(View.VISIBLE);
				Toast.makeText(adapter.activity, "Downloading cancelled...", Toast.LENGTH_LONG).show();
			}
		}
	}
}
