/*
 * Cancels a running download from an attachment's cancel button by deleting its partial file in
 * the adapter's temp folder. The row goes back to showing its download button only when that
 * delete succeeds.
 */
package com.zenvoto.messages;

import android.view.View;
import android.widget.Toast;

import java.io.File;

class DownloadCancelListener implements View.OnClickListener {
    final MessageAdapter adapter;

    DownloadCancelListener(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        MessageViewHolder holder = (MessageViewHolder) view.getTag();
        // The leading slash is kept, so ".../x/a.pdf" gives "/a.pdf", which appends straight onto
        // tempFolder.
        String urlFileName = holder.url.substring(holder.url.lastIndexOf("/"));
        if (new File(adapter.tempFolder + urlFileName).exists()) {
            // If there is no temp file or the delete fails, the row is left unchanged and no toast
            // appears.
            if (new File(adapter.tempFolder + urlFileName).delete()) {
                holder.progressBar.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.VISIBLE);
                Toast.makeText(adapter.activity, "Downloading cancelled", Toast.LENGTH_LONG).show();
            }
        }
    }
}
