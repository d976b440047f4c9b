/*
 * Shows today's news rows from the local database in a list, or an empty-news view when the query
 * returns no rows. onCreateView opens its own database helper, runs the query and binds the cursor
 * to a NewsCursorAdapter, and taps on rows go to NewsItemClickListener. The cursor is not closed
 * here because the adapter reads from it, and the helper is closed in onDestroy. The help menu
 * item only shows a coming-soon toast.
 */
package com.zenvoto.orders;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.koops.rmeng.customer.R;
import com.zenvoto.database.LocalDatabase;
import com.zenvoto.help.HelpPdfManager;
import com.zenvoto.messages.NewsCursorAdapter;

public class SyncFragment extends SherlockListFragment {

    Context context;
    LocalDatabase dbHelper;
    Cursor cursor;
    ListView listView;
    NewsCursorAdapter adapter;

    public SyncFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registering for the options menu makes the host activity call this fragment's
        // onCreateOptionsMenu and onOptionsItemSelected.
        super.onActivityCreated(savedInstanceState);
        //Inform the activity to invoke the options menu in it
        this.setHasOptionsMenu(true);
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
        context = getSherlockActivity().getApplicationContext();
        dbHelper = new LocalDatabase(context);
        dbHelper.open();
        View rootView = inflater.inflate(R.layout.frag_news_layout, container, false);
        //Initialise list view
        listView = (ListView) rootView.findViewById(android.R.id.list);
        //Query database for news
        cursor = dbHelper.getTodayNews();
        // A null cursor and an empty one are handled the same way: the empty-news view is shown,
        // the list is hidden, and no adapter or click listener is set.
        if ((null != cursor) && (cursor.getCount() > 0)) {
            // from and to are parallel arrays, so the news text column fills the view with id
            // newsText in each row layout.
            String[] from = {LocalDatabase.newsTextColumn};
            int[] to = {R.id.newsText};
            //Add cursor to adapter
            adapter = new NewsCursorAdapter(this.getActivity(), R.layout.frag_news_row, cursor, from, to, 0);
            //Set adapter on the ListView
            listView.setAdapter(adapter);
            //Set the click event handler
            listView.setOnItemClickListener(new NewsItemClickListener(this));
            rootView.findViewById(R.id.emptyNews).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.emptyNews).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        // Unlike the message screen, this one sets its own action bar background before the shared
        // title and navigation settings.
        actionBar.setBackgroundDrawable(getSherlockActivity().getResources().getDrawable(R.drawable.ab_actionbar_bg));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("News");
        //Return the view to be displayed
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is closed only when its database is still open, so a helper that is already
        // closed is left alone.
        if ((dbHelper != null) && (dbHelper.database.isOpen())) {
            dbHelper.close();
        }
    }

    //Method to handle an item selected in the options menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_help:
                new HelpPdfManager(context).showComingSoonToast();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
