/*
 * Handles the cancel button on an upload-path attachment. It cancels the UploadTask recorded in
 * the adapter for that attachment id and renames the local file to a randomly suffixed name,
 * updating the row only if that rename succeeds. It then waits one second and renames the file
 * back.
 */
package com.zenvoto.messages;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zenvoto.config.BaseApplication;

import java.io.File;
import java.util.Random;

/**
 * Cancels the attachment's upload task, and moves the local file away from holder.filePath for a
 * moment.
 */
class UploadCancelListener implements View.OnClickListener {
    final MessageAdapter adapter;

    UploadCancelListener(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        MessageViewHolder holder = (MessageViewHolder) view.getTag();
        UploadTask upload = adapter.uploads.get(holder.attachmentId);
        // cancel(false) only flags the task without interrupting its thread; MessageAdapter's
        // running check reads that flag on the next bind.
        if (upload != null)
            upload.cancel(false);
        // The file is moved aside for a moment and then given its old name back
        File old = new File(holder.filePath);
        // The suffix is appended to the full name, so a.pdf becomes a.pdf-42 when nextInt returns
        // -42; nextInt may be negative.
        File renamed = new File(holder.filePath + new Random().nextInt());
        Log.i(BaseApplication.logTag, "Old File: " + old.getPath() + " = New Path:" + renamed.getPath());
        // The row switches to the upload icon only when the file existed and the rename worked;
        // otherwise the views stay as they were.
        if (old.exists() && old.renameTo(renamed)) {
            Log.i(BaseApplication.logTag, "Renamed with newName.....");
            holder.progressBar.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.GONE);
            holder.uploadIcon.setVisibility(View.VISIBLE);
            Toast.makeText(adapter.activity, "Uploading cancelled", Toast.LENGTH_LONG).show();
        }

        try {
            // onClick runs on the main thread, so this wait holds that thread for one second
            // before the name is restored.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Log.d(BaseApplication.logTag, "Error :" + e.getLocalizedMessage());
        }
        // If the first rename did not happen, renamed does not exist and this returns false,
        // leaving the file untouched.
        if (renamed.renameTo(old))
            Log.i(BaseApplication.logTag, "Updated with Old name....");

    }
}
