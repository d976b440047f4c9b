/*
 * Handles taps on news rows by logging the item at the tapped position, read through the owning
 * SyncFragment's ListView. It changes no state.
 */
package com.zenvoto.orders;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class NewsItemClickListener implements AdapterView.OnItemClickListener {

    final SyncFragment newsFragment;

    NewsItemClickListener(SyncFragment syncFragment) {
        super();
        this.newsFragment = syncFragment;
    }

    //Method to handle the ListView item click
    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        Log.d("oopsv2", "Item : " + this.newsFragment.listView.getItemAtPosition(position));
    }
}
