/*
 * Reads the fragment's text input when the send button is tapped. It shows a toast if the text is
 * empty, and otherwise starts a SendTextTask, which stores the message and appends it to the list.
 */
package com.zenvoto.orders;

import android.view.View;
import android.widget.Toast;

//Send button click listener
class SendClickListener implements View.OnClickListener {

    final ProfileFragment fragment;

    SendClickListener(ProfileFragment profileFragment) {
        super();
        this.fragment = profileFragment;
    }

    @Override
    public void onClick(View v) {
        String textValue = fragment.textInput.getText().toString();
        if (textValue.isEmpty()) {
            Toast.makeText(fragment.context, "Write something to send", Toast.LENGTH_LONG).show();
        } else {
            new SendTextTask(this, textValue).execute();
        }
    }
}
