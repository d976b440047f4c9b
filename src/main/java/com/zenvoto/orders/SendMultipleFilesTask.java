/*
 * Stores one empty-text message and attaches every path from the app's own multi-file picker to
 * it, copying each file into the sent folder under a generated name. The dialog and list update
 * follow the same order as single-file sending, and the message appears once however many files
 * were attached. Each path is trimmed before it is opened or its extension is read, but the
 * display name is cut from the untrimmed path.
 */
package com.zenvoto.orders;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import com.koops.rmeng.customer.R;
import com.zenvoto.config.BaseApplication;
import com.zenvoto.filehelper.FileHelper;
import com.zenvoto.model.ProductRecord;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

//Task to copy multiple selected files and save them as attachments of one message
class SendMultipleFilesTask extends AsyncTask<Void, Void, Boolean> {

    final ProfileFragment fragment;
    private final String[] filePaths;
    ProgressDialog progressDialog;
    private ProductRecord message;

    SendMultipleFilesTask(ProfileFragment profileFragment, String[] paths) {
        super();
        this.fragment = profileFragment;
        filePaths = paths;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    protected Boolean doInBackground(Void... params) {
        if ((fragment.dbHelper != null) && (!fragment.dbHelper.database.isOpen())) {
            fragment.dbHelper.open();
        }
        SharedPreferences appSettings = fragment.context.getSharedPreferences(BaseApplication.dataKey, Context.MODE_APPEND);
        int sender = appSettings.getInt(BaseApplication.accountIdKey, 0);
        String messageTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // All attachment rows inserted in the loop share this one message id.
        int id = (int) fragment.dbHelper.insertMessage(0, "", "", messageTime, 0, 0, sender, 0, 0, 0, null, null, 0);
        //Copy each selected file and save it as an attachment
        for (int i = 0; i < filePaths.length; i++) {
            fragment.fileName = filePaths[i].substring(filePaths[i].lastIndexOf("/") + 1);
            //Generate the storage file name
            fragment.storedFileName = sender + (new Date().getTime()) + Math.abs(new Random().nextInt() * i) + "." + FileHelper.getExtension(filePaths[i].trim());
            // The random part is multiplied by the loop index, so for the first file (i = 0) it is
            // always 0 and that name depends only on sender, time and extension.
            fragment.sentFilePath = BaseApplication.getSubDir(fragment.context, fragment.context.getResources().getString(R.string.folder_sent)) + fragment.storedFileName;
            // These fragment fields are overwritten on each pass, so after the loop they hold only
            // the last file's names.
            fragment.sentFileName = fragment.storedFileName;
            //Selected source file
            File inputFile = new File(filePaths[i].trim());
            //Copy file from selected path to local path
            FileHelper.copyFile(inputFile, new File(fragment.sentFilePath));
            //Save message attachment to database
            fragment.dbHelper.insertMessageAttachment(0, 0, id, messageTime, fragment.fileName, fragment.sentFileName, fragment.sentFilePath, null, null, 1, 0);
        }
        //Add the new message to an ArrayList for display
        message = new ProductRecord();
        message.setMessageId(id);
        message.setServerId(0);
        message.setText("");
        message.setDate(messageTime);
        message.setSendBy(0);
        message.setSender(sender);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        progressDialog.dismiss();
        fragment.listView.setVisibility(View.VISIBLE);
        fragment.emptyMessage.setVisibility(View.GONE);
        fragment.messages.add(message);
        // One message was added whatever the file count, so each counter grows by exactly one.
        fragment.loadedCount++;
        fragment.totalCount++;
        fragment.adapter.notifyDataSetChanged();
        fragment.listView.setSelection(fragment.adapter.getCount() - 1);
        fragment.textInput.setText("");
    }

    //Before executing method
    @Override
    protected void onPreExecute() {
        // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
        progressDialog = new ProgressDialog(fragment.getActivity());
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
