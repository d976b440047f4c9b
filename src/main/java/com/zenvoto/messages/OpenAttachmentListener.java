/*
 * Opens the local file behind an upload-path attachment when its image is tapped. It hands the
 * file at holder.filePath to FileHelper.openFile and turns any failure into a toast.
 */
package com.zenvoto.messages;

import android.content.ActivityNotFoundException;
import android.view.View;
import android.widget.Toast;

import com.zenvoto.filehelper.FileHelper;

import java.io.File;

class OpenAttachmentListener implements View.OnClickListener {

    final MessageAdapter adapter;

    OpenAttachmentListener(MessageAdapter messageAdapter) {
        this.adapter = messageAdapter;
    }

    @Override
    public void onClick(View v) {
        // The tag is the attachment's MessageViewHolder, which MessageAdapter puts on the image.
        final MessageViewHolder holder = (MessageViewHolder) v.getTag();
        File file = new File(holder.filePath);
        // ActivityNotFoundException is caught before the general Exception, so a missing viewer
        // app gets its own message and every other exception gets the generic one.
        try {
            FileHelper.openFile(adapter.activity, file);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(adapter.activity, "No Application found to open your file.", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(adapter.activity, "Something going wrong", Toast.LENGTH_LONG).show();
        }

    }
}
