package com.zenvoto.orders;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.koops.rmeng.cust.afilechooser.utils.FileUtils;
import com.koops.rmeng.customer.R;
import com.zenvoto.config.BaseApplication;
import com.zenvoto.database.LocalDatabase;
import com.zenvoto.filehelper.FileSelectionActivity;
import com.zenvoto.help.HelpPdfManager;
import com.zenvoto.messages.MessageAdapter;
import com.zenvoto.model.ProductRecord;

import java.util.ArrayList;

/**
 * Message list screen. Pages loaded by scrolling are put at the front of `messages` and new sends
 * are added at the end. The helper classes in this package read and write its package-private
 * fields directly.
 */
public class ProfileFragment extends SherlockListFragment {

    Context context;
    LocalDatabase dbHelper;
    Cursor cursor;
    ListView listView;
    TextView emptyMessage;
    LinearLayout progressLayout;
    String fileName, storedFileName, sentFileName, sentFilePath;
    ActionBar actionBar;
    ArrayAdapter adapter;
    private ImageButton sendButton;
    private ImageButton imageSelectButton;
    TextView textInput;
    /**
     * Set while a background page load is pending so the scroll listener does not start a second
     * one.
     */
    boolean loading = false;
    /**
     * loadedCount is the offset passed to getMessagesPage and grows by each page's row count and
     * each message sent. totalCount is read in onCreateView and grows by each message sent.
     */
    int loadedCount = 0, totalCount = 0;
    ArrayList messages = new ArrayList();
    /**
     * Both runnables are created once and reused for every page load. The loader runs off the UI
     * thread and posts the updater back.
     */
    Runnable loadRunnable = new MessageLoader(this);
    Runnable updateRunnable = new MessagesLoadedUpdater(this);

    public ProfileFragment() {
        // Empty constructor required for fragment subclasses
    }

    //Method to open file picker
    final void openFilePicker() {
        // Request code 10001 sends the picked file to the single-file branch of onActivityResult.
        Intent target = FileUtils.createGetContentIntent();
        Intent intent = Intent.createChooser(target, "Choose file to Send");
        // If no app can handle the chooser, the app's own file list picks the files (request 10002).
        try {
            startActivityForResult(intent, 10001);
        } catch (ActivityNotFoundException e) {
            //No app available to pick a file
            startActivityForResult(new Intent(getActivity(), FileSelectionActivity.class), 10002);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //Inform the activity to invoke the options menu in it
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10001 carries one picked URI. 10002 carries a list of paths joined by "\0" in the
        // "GetPath" extra. Other request codes are ignored.
        switch (requestCode) {
            case 10001:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        //Receive information about selected file
                        Uri uri = data.getData();
                        //Resolve the file path from the URI
                        String path;
                        // A failure while resolving the path or starting the task is logged, and
                        // nothing is sent.
                        try {
                            path = FileUtils.getPath(context, uri);
                            //Send file using an asynchronous task
                            new SendFileTask(this, path).execute();
                        } catch (Exception e) {
                            //Invalid path selected
                            Log.e(BaseApplication.logTag, "File select error", e);
                        }
                    }
                }
                break;
            case 10002:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The string is split on "\0"; SendMultipleFilesTask trims each part
                        // before using it as a file path.
                        String joinedPaths = data.getStringExtra("GetPath");
                        //Receive information of multiple files selected
                        String[] filePaths = joinedPaths.split("\0");
                        //Send file using an asynchronous task
                        new SendMultipleFilesTask(this, filePaths).execute();
                    }
                }
                break;
        }
    }

    //Method to create the options menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //Inflate the home fragment options menu
        getSherlockActivity().getSupportMenuInflater().inflate(R.menu.menu_help_common, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_message_layout, container, false);
        // This application context is used later for the database, preferences, help and toasts,
        // including by the helper classes.
        context = getSherlockActivity().getApplicationContext();
        dbHelper = new LocalDatabase(context);
        dbHelper.open();
        // The scroll listener compares this count with messages.size() to decide whether older
        // rows remain.
        totalCount = dbHelper.countMessages();
        listView = (ListView) rootView.findViewById(android.R.id.list);
        // With transcript mode and stacking from the bottom, the newest message sits at the bottom
        // and stays in view when the list grows.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        listView.setStackFromBottom(true);
        emptyMessage = (TextView) rootView.findViewById(R.id.emptyMessage);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.progressBarLayout);
        textInput = (TextView) rootView.findViewById(R.id.textInput);
        sendButton = (ImageButton) rootView.findViewById(R.id.buttonSend);
        imageSelectButton = (ImageButton) rootView.findViewById(R.id.buttonImageSelect);
        /*Auto load more messages when reaching top*/
        listView.setOnScrollListener(new LoadMoreScrollListener(this));
        // First page, read from offset 0.
        cursor = dbHelper.getMessagesPage(loadedCount);
        adapter = new MessageAdapter(getActivity(), R.layout.textview_for_listview, R.id.listTextView, messages);
        listView.setAdapter(adapter);
        if ((null != cursor) && (cursor.getCount() > 0)) {
            while (cursor.moveToNext()) {
                // Each row is inserted at index 0, so the cursor's order is reversed on screen and
                // its last row ends up at the top.
                ProductRecord message = new ProductRecord();
                message.setMessageId(cursor.getInt(cursor.getColumnIndex(LocalDatabase.messageIdColumn)));
                // NULL columns become 0 or "", so no record field is filled with null from the
                // database.
                message.setServerId(cursor.isNull(cursor.getColumnIndex(LocalDatabase.messageServerIdColumn)) ?
                        0 : cursor.getInt(cursor.getColumnIndex(LocalDatabase.messageServerIdColumn)));
                message.setText(cursor.isNull(cursor.getColumnIndex(LocalDatabase.messageTextColumn)) ?
                        "" : cursor.getString(cursor.getColumnIndex(LocalDatabase.messageTextColumn)));
                message.setDate(cursor.isNull(cursor.getColumnIndex(LocalDatabase.messageDateColumn)) ?
                        "" : cursor.getString(cursor.getColumnIndex(LocalDatabase.messageDateColumn)));
                message.setSendBy(cursor.isNull(cursor.getColumnIndex(LocalDatabase.messageSendByColumn)) ?
                        0 : cursor.getInt(cursor.getColumnIndex(LocalDatabase.messageSendByColumn)));
                message.setSender(cursor.isNull(cursor.getColumnIndex(LocalDatabase.messageSenderColumn)) ?
                        0 : cursor.getInt(cursor.getColumnIndex(LocalDatabase.messageSenderColumn)));
                messages.add(0, message);
            }
            // Advances the paging offset by the rows just read; a 20-row page makes the next page
            // start at 20.
            loadedCount = loadedCount + cursor.getCount();
            // Jumps to the last item so the newest message is shown.
            listView.setSelection(adapter.getCount() - 1);
            emptyMessage.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            // A null or empty cursor shows the empty text in place of the list.
            emptyMessage.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        if (cursor != null)
            cursor.close();
        imageSelectButton.setOnClickListener(new ImageSelectClickListener(this));
        sendButton.setOnClickListener(new SendClickListener(this));
        //Action Bar
        actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("Message");
        //Return the view to be displayed
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes only when open. The send tasks reopen the database if they find it closed.
        if ((dbHelper != null) && (dbHelper.database.isOpen())) {
            dbHelper.close();
        }
    }

    //Method to handle an item selected in the options menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The help item only shows a toast. The return value always comes from the superclass.
        switch (item.getItemId()) {
            case R.id.menu_help:
                new HelpPdfManager(context).showComingSoonToast();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
