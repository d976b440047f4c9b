/*
 * Opens a downloaded attachment when its image is tapped on the download path. It derives the file
 * name from the url, picks the folder that MessageAdapter.getView uses as the destination for that
 * extension, and hands the file to FileHelper.openFile. Failures become toasts rather than
 * exceptions.
 */
package com.zenvoto.messages;

import android.content.ActivityNotFoundException;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.koops.rmeng.customer.R;
import com.zenvoto.config.BaseApplication;
import com.zenvoto.filehelper.FileHelper;

import java.io.File;

class OpenDownloadedFileListener implements View.OnClickListener {
    final MessageAdapter adapter;

    OpenDownloadedFileListener(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        final MessageViewHolder holder = (MessageViewHolder) v.getTag();
        // The leading slash is kept, so ".../message_attachment/a.pdf" gives "/a.pdf", which
        // appends directly onto a folder path.
        String urlFileName = holder.url.substring(holder.url.lastIndexOf("/"));
        // rootFolder is the default and stays in use for any extension not matched below, the same
        // fallback getView uses.
        File file = new File(adapter.rootFolder + urlFileName);
        String extension = FileHelper.getExtension(holder.url);

        // These groups mirror the destination folders in MessageAdapter.getView, so a file is
        // opened from where getView looked for it. For example, "a.xlsx" goes to the documents
        // folder and "a.rar" to the compressed folder.
        if (extension.equals("pdf") || extension.equals("doc") || extension.equals("docx") || extension.equals("xls") || extension.equals("xlsx") || extension.equals("csv")
                || extension.equals("ppt") || extension.equals("pptx") || extension.equals("txt")) {
            file = new File(BaseApplication.getSubDir(adapter.activity, adapter.activity.getResources().getString(R.string.folder_documents)) + urlFileName);
        } else if (extension.equals("mp4") || extension.equals("avi") || extension.equals("3gp")) {
            file = new File(BaseApplication.getSubDir(adapter.activity, adapter.activity.getResources().getString(R.string.folder_video)) + urlFileName);
        } else if (extension.equals("mp3")) {
            file = new File(BaseApplication.getSubDir(adapter.activity, adapter.activity.getResources().getString(R.string.folder_audio)) + urlFileName);
        } else if (extension.equals("zip") || extension.equals("rar")) {
            file = new File(BaseApplication.getSubDir(adapter.activity, adapter.activity.getResources().getString(R.string.folder_compressed)) + urlFileName);
        } else if (extension.equals("jpg") || extension.equals("jpeg") || extension.equals("png") || extension.equals("gif")) {
            file = new File(BaseApplication.getSubDir(adapter.activity, adapter.activity.getResources().getString(R.string.folder_images)) + urlFileName);
        }
        // The chosen path is logged so a file that fails to open can be traced to the folder that
        // was checked.
        Log.d(BaseApplication.logTag, "Path to opening : " + file.getPath());
        // As in OpenAttachmentListener, a missing viewer app and any other exception get separate
        // toasts.
        try {
            FileHelper.openFile(adapter.activity, file);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(adapter.activity, "No Application found to open your file.", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(adapter.activity, "Something going wrong", Toast.LENGTH_LONG).show();
        }

    }
}
