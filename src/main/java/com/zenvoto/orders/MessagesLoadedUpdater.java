/*
 * Runs on the UI thread after MessageLoader has placed a page of older rows in fragment.cursor,
 * and turns each row into a ProductRecord at the front of the message list. It then hides the
 * progress row, refreshes the adapter, keeps the view on the messages that were already showing,
 * closes the cursor and clears the loading flag so the scroll listener may request the next page.
 */
package com.zenvoto.orders;

import android.view.View;

import com.zenvoto.database.LocalDatabase;
import com.zenvoto.model.ProductRecord;

//Runnable to update screen after loading
class MessagesLoadedUpdater implements Runnable {

    final ProfileFragment fragment;

    MessagesLoadedUpdater(ProfileFragment profileFragment) {
        super();
        this.fragment = profileFragment;
    }

    @Override
    public void run() {
        // loadedCount is the offset for the next getMessagesPage call, so it advances by this
        // page's size before the rows are read.
        fragment.loadedCount += fragment.cursor.getCount();
        while (fragment.cursor.moveToNext()) {
            ProductRecord message = new ProductRecord();
            message.setMessageId(fragment.cursor.getInt(fragment.cursor.getColumnIndex(LocalDatabase.messageIdColumn)));
            message.setServerId(fragment.cursor.isNull(fragment.cursor.getColumnIndex(LocalDatabase.messageServerIdColumn)) ?
                    0 : fragment.cursor.getInt(fragment.cursor.getColumnIndex(LocalDatabase.messageServerIdColumn)));
            message.setText(fragment.cursor.isNull(fragment.cursor.getColumnIndex(LocalDatabase.messageTextColumn)) ?
                    "" : fragment.cursor.getString(fragment.cursor.getColumnIndex(LocalDatabase.messageTextColumn)));
            message.setDate(fragment.cursor.isNull(fragment.cursor.getColumnIndex(LocalDatabase.messageDateColumn)) ?
                    "" : fragment.cursor.getString(fragment.cursor.getColumnIndex(LocalDatabase.messageDateColumn)));
            message.setSendBy(fragment.cursor.isNull(fragment.cursor.getColumnIndex(LocalDatabase.messageSendByColumn)) ?
                    0 : fragment.cursor.getInt(fragment.cursor.getColumnIndex(LocalDatabase.messageSendByColumn)));
            message.setSender(fragment.cursor.isNull(fragment.cursor.getColumnIndex(LocalDatabase.messageSenderColumn)) ?
                    0 : fragment.cursor.getInt(fragment.cursor.getColumnIndex(LocalDatabase.messageSenderColumn)));
            // Each row is inserted at index 0, so the last row read ends up first in the list.
            fragment.messages.add(0, message);
        }
        fragment.progressLayout.setVisibility(View.GONE);
        fragment.adapter.notifyDataSetChanged();
        // The expression reduces to the cursor's row count. With 15 items after prepending 5, it
        // gives 15 - (15 - 5) = 5, the index of the first message that was shown before the load.
        int lastChild = fragment.adapter.getCount() - (fragment.adapter.getCount() - fragment.cursor.getCount());
        fragment.listView.setSelection(lastChild);
        fragment.cursor.close();
        fragment.loading = false;
    }
}
