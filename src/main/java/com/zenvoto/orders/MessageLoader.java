package com.zenvoto.orders;

import android.app.Activity;

//Message Loader class
class MessageLoader implements Runnable {

    final ProfileFragment fragment;

    MessageLoader(ProfileFragment profileFragment) {
        super();
        fragment = profileFragment;
    }

    /**
     * Runs on a worker thread: stores the next page in fragment.cursor, waits three seconds, then
     * hands off to the UI thread, unless the user has left the screen meanwhile.
     */
    @Override
    public void run() {
        fragment.loading = true;
        fragment.cursor = fragment.dbHelper.getMessagesPage(fragment.loadedCount);
        //Wait before updating the list on the UI thread
        try {
            Thread.sleep(3000);
        } catch (InterruptedException ignored) {
        }
        Activity activity = fragment.getActivity();
        if (activity != null)
            activity.runOnUiThread(fragment.updateRunnable);
    }
}
