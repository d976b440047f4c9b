/*
 * Retries an upload when an attachment's upload icon is tapped. It checks that the local file
 * still exists and that the device is connected, then starts a new UploadTask for the tapped
 * attachment. If either check fails, it shows an alert instead.
 */
package com.zenvoto.messages;

import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.zenvoto.utils.DialogHelper;
import com.zenvoto.utils.InternetConnection;

import java.io.File;

class AttachmentFileClickListener implements View.OnClickListener {
    final MessageAdapter adapter;


    AttachmentFileClickListener(MessageAdapter messageAdapter) {
        this.adapter = messageAdapter;
    }

    @Override
    public void onClick(View v) {

        // The tag is the attachment's own MessageViewHolder, which MessageAdapter puts on the
        // upload icon.
        final MessageViewHolder holder = (MessageViewHolder) v.getTag();
        // The file check runs first, so a deleted file is reported as deleted even when the device
        // is offline.
        if (new File(holder.filePath).exists()) {
            if (InternetConnection.isConnected(adapter.activity)) {
                // executeOnExecutor exists only from Honeycomb (API 11) on, so older versions fall
                // back to plain execute().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    new UploadTask(adapter, holder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    new UploadTask(adapter, holder).execute();
            } else
                DialogHelper.showAlert(adapter.activity, "Connection Problem", "Check your internet connection, Try again.", false);
        } else
            DialogHelper.showAlert(adapter.activity, "File was Deleted", "File not found, Try again...", false);

    }
}
