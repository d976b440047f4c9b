/*
 * Starts an AttachmentDownloadTask for the tapped attachment when its download button is pressed,
 * or shows an alert when the device is offline. This is the only path that fetches audio and
 * video, because MessageAdapter does not start those automatically.
 */
package com.zenvoto.messages;

import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.zenvoto.utils.DialogHelper;
import com.zenvoto.utils.InternetConnection;

class DownloadStartListener implements View.OnClickListener {
    final MessageAdapter adapter;

    DownloadStartListener(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        MessageViewHolder holder = (MessageViewHolder) view.getTag();
        // This is the same connectivity check that MessageAdapter uses before an automatic
        // download.
        if (InternetConnection.isConnected(adapter.activity)) {
            // executeOnExecutor is available only from Honeycomb on; older versions use execute().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new AttachmentDownloadTask(adapter, holder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                new AttachmentDownloadTask(adapter, holder).execute();
        } else {
            DialogHelper.showAlert(adapter.activity, "Connection Problem", "The download was unable to complete. Please try again later.", false);
        }

    }
}
