/*
 * Copies one picked file into the app's sent folder under a generated name and records it as an
 * empty-text message with one attachment row. onPreExecute shows a progress dialog, doInBackground
 * does the database and file work, and onPostExecute dismisses the dialog and appends the message
 * to the fragment's list. The name and path fields it writes live on ProfileFragment and are
 * shared with SendMultipleFilesTask.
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

//Task to copy a selected file and save it as a message attachment
class SendFileTask extends AsyncTask<Void, Void, Boolean> {

    final ProfileFragment fragment;
    private final String filePath;
    ProgressDialog progressDialog;
    private ProductRecord message;

    SendFileTask(ProfileFragment profileFragment, String path) {
        super();
        this.fragment = profileFragment;
        filePath = path;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    protected Boolean doInBackground(Void... params) {
        // The fragment closes the database in onDestroyView, so the task reopens it if needed
        // before inserting.
        if ((fragment.dbHelper != null) && (!fragment.dbHelper.database.isOpen())) {
            fragment.dbHelper.open();
        }
        SharedPreferences appSettings = fragment.context.getSharedPreferences(BaseApplication.dataKey, Context.MODE_APPEND);
        // The account id comes from preferences and is 0 when none is stored.
        int sender = appSettings.getInt(BaseApplication.accountIdKey, 0);
        String messageTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // The message row is inserted first because its id links the attachment row that is
        // inserted after the copy.
        int id = (int) fragment.dbHelper.insertMessage(0, "", "", messageTime, 0, 0, sender, 0, 0, 0, null, null, 0);
        // The display name is the text after the last slash. A path without a slash is used whole,
        // since lastIndexOf returns -1.
        fragment.fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        //Generate the storage file name
        fragment.storedFileName = sender + (new Date().getTime()) + Math.abs(new Random().nextInt()) + "." + FileHelper.getExtension(filePath);
        // The destination is the sent subfolder path followed by the generated name, which joins
        // the sender id, the current time in milliseconds, a random number and the source file's
        // extension.
        fragment.sentFilePath = BaseApplication.getSubDir(fragment.context,
                fragment.context.getResources().getString(R.string.folder_sent)) + fragment.storedFileName;
        fragment.sentFileName = fragment.storedFileName;
        //Selected source file
        File inputFile = new File(filePath);
        //Copy file from selected path to local path
        FileHelper.copyFile(inputFile, new File(fragment.sentFilePath));
        //Save message attachment to database
        fragment.dbHelper.insertMessageAttachment(0, 0, id, messageTime, fragment.fileName, fragment.sentFileName, fragment.sentFilePath, null, null, 1, 0);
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
        // The new message was not read through a page query, so both counters grow by one to keep
        // the next page offset and the load-more limit in step.
        fragment.loadedCount++;
        fragment.totalCount++;
        fragment.adapter.notifyDataSetChanged();
        fragment.listView.setSelection(fragment.adapter.getCount() - 1);
        fragment.textInput.setText("");
    }

    //Before executing method
    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(fragment.getActivity());
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
