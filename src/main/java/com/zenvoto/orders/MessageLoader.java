package com.zenvoto.orders;

//Message Loader class
class MessageLoader implements Runnable {

    final ProfileFragment fragment;

    MessageLoader(ProfileFragment profileFragment) {
        super();
        fragment = profileFragment;
    }

    /**
     * Runs on a worker thread: stores the next page in fragment.cursor, waits three seconds, then
     * hands off to the UI thread.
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
        fragment.getActivity().runOnUiThread(fragment.updateRunnable);
    }
}
