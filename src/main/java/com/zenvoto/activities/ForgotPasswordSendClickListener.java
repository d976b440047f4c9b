/*
 * Handles the send button of the forgot-password dialog. It requires non-empty text and a network
 * connection, then flags that the next login must go to the server and starts ResetPasswordTask
 * with the text. It reaches the LoginActivity through the parent listener and shares that
 * activity's prefsEditor and resetPasswordTask fields.
 */
package com.zenvoto.activities;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.zenvoto.config.BaseApplication;
import com.zenvoto.utils.DialogHelper;
import com.zenvoto.utils.InternetConnection;

class ForgotPasswordSendClickListener implements View.OnClickListener {

    final ForgotPasswordClickListener parent;

    private final EditText emailInput;

    ForgotPasswordSendClickListener(ForgotPasswordClickListener parent, EditText emailInput) {
        this.parent = parent;
        this.emailInput = emailInput;
    }

    @Override
    public void onClick(View arg0) {
        String emailStr = emailInput.getText().toString();
        // Only emptiness is checked here, so any non-empty text is sent as typed.
        if (emailStr.isEmpty()) {
            emailInput.setError("Required");
            emailInput.requestFocus();
        } else if (!InternetConnection.isConnected(parent.activity.context)) {
            DialogHelper.showConnectionDialog(parent.activity, "Internet Settings",
                    "Internet Connection Not Available, Do you want to Connect?", true);
        } else {
            // Setting serverLoginKey makes LoginClickListener take the ServerLoginTask path
            // instead of the local database check on the next login attempt.
            parent.activity.prefsEditor = parent.activity.getSharedPreferences(BaseApplication.dataKey,
                    Context.MODE_APPEND).edit();
            parent.activity.prefsEditor.putBoolean(BaseApplication.serverLoginKey, true);
            parent.activity.prefsEditor.commit();

            // A new task is stored on the activity and started with the entered text as its only
            // argument.
            parent.activity.resetPasswordTask = new ResetPasswordTask(parent.activity);
            parent.activity.resetPasswordTask.execute(emailStr);
        }
    }
}
