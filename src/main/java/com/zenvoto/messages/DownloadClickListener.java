/*
 * Starts a news attachment download when its download button is clicked and the device is online;
 * offline, it restores the idle controls and shows an alert instead.
 */
package com.zenvoto.messages;

import android.os.AsyncTask;
import android.view.View;

import com.zenvoto.utils.DialogHelper;
import com.zenvoto.utils.InternetConnection;

class DownloadClickListener implements View.OnClickListener {

	final NewsCursorAdapter adapter;

	DownloadClickListener(NewsCursorAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(View v) {
		AttachmentViewHolder holder = (AttachmentViewHolder) v.getTag();
		if (InternetConnection.isConnected(adapter.activity))
		{
			// From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool lets
			// several attachment downloads proceed together.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				new NewsAttachmentDownloadTask(adapter, holder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				new NewsAttachmentDownloadTask(adapter, holder).execute();
		}
		else
		{
			holder.downloadImage.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
			holder.cancelImage.setVisibility(View.GONE);
			DialogHelper.showAlert(adapter.activity, "Connenction not available",
					"The download was unable to complete. Please try again later.", false);
		}
	}

}
