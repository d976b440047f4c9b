package com.zenvoto.orders;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import com.zenvoto.config.BaseApplication;
import com.zenvoto.model.ProductRecord;

import java.text.SimpleDateFormat;
import java.util.Date;

//Task to save a text message and show it in the list
class SendTextTask extends AsyncTask<Void, Void, Integer> {

    final SendClickListener sendListener;
    private final String text;
    private ProductRecord message;

    SendTextTask(SendClickListener listener, String textValue) {
        super();
        this.sendListener = listener;
        text = textValue;
    }

    /**
     * Reopens the database if it is closed. Reads the sender from preferences, using 0 when no
     * account id is stored. Then stores the message; it joins the list on the UI thread.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    protected Integer doInBackground(Void... params) {
        if ((sendListener.fragment.dbHelper != null) && (!sendListener.fragment.dbHelper.database.isOpen())) {
            sendListener.fragment.dbHelper.open();
        }
        SharedPreferences appSettings = sendListener.fragment.context.getSharedPreferences(BaseApplication.dataKey, Context.MODE_APPEND);
        int sender = appSettings.getInt(BaseApplication.accountIdKey, 0);
        // Local time to the second. The file tasks use the same format.
        String messageTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // The inserted row id is narrowed to int for the list record.
        int id = (int) sendListener.fragment.dbHelper.insertMessage(0, "", text, messageTime, 0, 0, sender, 0, 0, 0, null, null, 0);
        //Add the new message to an ArrayList for display
        message = new ProductRecord();
        message.setMessageId(id);
        message.setServerId(0);
        message.setText(text);
        message.setDate(messageTime);
        message.setSendBy(0);
        message.setSender(sender);
        return id;
    }

    /**
     * Runs on the UI thread. It shows the list even if it was empty, scrolls to the new last item
     * and clears the input.
     */
    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        sendListener.fragment.listView.setVisibility(View.VISIBLE);
        sendListener.fragment.emptyMessage.setVisibility(View.GONE);
        // Added at the end, unlike scrolled-in pages, which go to the front.
        sendListener.fragment.messages.add(message);
        sendListener.fragment.loadedCount++;
        sendListener.fragment.totalCount++;
        sendListener.fragment.adapter.notifyDataSetChanged();
        sendListener.fragment.listView.setSelection(sendListener.fragment.adapter.getCount() - 1);
        sendListener.fragment.textInput.setText("");
    }


}
