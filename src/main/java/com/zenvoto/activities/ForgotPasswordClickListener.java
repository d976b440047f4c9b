/*
 * On click, builds and shows a cancelable forgot-password dialog on the LoginActivity. It wires
 * the dialog's send button to ForgotPasswordSendClickListener along with the dialog's email field.
 */
package com.zenvoto.activities;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.koops.rmeng.customer.R;

class ForgotPasswordClickListener implements View.OnClickListener {
    final LoginActivity activity;

    ForgotPasswordClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Each click creates a new dialog and overwrites activity.dialog with it.
        activity.dialog = new Dialog(activity);
        activity.dialog.setTitle("Forgot Password");
        activity.dialog.setCancelable(true);
        activity.dialog.setContentView(R.layout.activity_forgot_password);
        // findViewById on the dialog finds these views only after setContentView, so the lookups
        // must follow it.
        final EditText email = (EditText) activity.dialog.findViewById(R.id.forgotUserNameTextView);
        Button sendButton = (Button) activity.dialog.findViewById(R.id.forgotPasswordSendMailButton);
        sendButton.setOnClickListener(new ForgotPasswordSendClickListener(this, email));
        activity.dialog.show();
    }
}
