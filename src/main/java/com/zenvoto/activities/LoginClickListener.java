/*
 * Runs the login button. It validates the username as an email and requires a password, then takes
 * one of three paths. With no local database file, AccountLoginTask logs in online. With the
 * serverLoginKey preference set, any running sync services are stopped and ServerLoginTask runs.
 * Otherwise the credentials are checked against the local users table, and the device status
 * decides between FragmentChangeActivity and DeviceStatusActivity. The button is disabled while a
 * path runs and re-enabled on the offline and rejected-credential outcomes handled here.
 */
package com.zenvoto.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.koops.rmeng.customer.R;
import com.zenvoto.config.BaseApplication;
import com.zenvoto.database.LocalDatabase;
import com.zenvoto.syncdata.CheckAutoSyncReceivingOrder;
import com.zenvoto.syncdata.CheckAutoSyncSendingOrder;
import com.zenvoto.syncdata.ReceivingOrderService;
import com.zenvoto.syncdata.SendingOrderService;
import com.zenvoto.utils.DialogHelper;
import com.zenvoto.utils.InternetConnection;

import java.io.File;

class LoginClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Stored on the activity, where the local check and the preference writes below read them.
        activity.username = activity.usernameField.getText().toString();
        activity.password = activity.passwordField.getText().toString();

        if (TextUtils.isEmpty(activity.username)) {
            activity.usernameField.requestFocus();
            activity.usernameField.setError("Required...");

        } else if (!Patterns.EMAIL_ADDRESS.matcher(activity.username).matches()
                && !TextUtils.isEmpty(activity.username)) {
            activity.usernameField.setError("Invalid Email");
            activity.usernameField.requestFocus();

        } else if (TextUtils.isEmpty(activity.password)) {
            activity.passwordField.requestFocus();
            activity.passwordField.setError("Required...");
        } else {
            // Hides the keyboard before any dialog, toast or new screen appears.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.passwordField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // Blocks repeated taps while a path runs; each offline or rejection branch below turns
            // it back on.
            activity.loginButton.setEnabled(false);

            // The presence of the local database file separates a first login on this device from
            // later ones.
            File db = activity.context.getDatabasePath("rmengcust.sqlite");
            Log.d(BaseApplication.logTag, "Database Exists :" + db.exists());

            if (db.exists()) {
                Log.d(BaseApplication.logTag, "SERVER LOGIN REQ = "
                        + activity.prefs.getBoolean(BaseApplication.serverLoginKey, false));

                // Set by the forgot-password send handler and by the deactivated-account branch
                // below; it reads false when never written.
                if (activity.prefs.getBoolean(BaseApplication.serverLoginKey, false)) {

                    // Offline: the user is offered the network settings and can retry once the
                    // button is enabled again.
                    if (!InternetConnection.isConnected(activity.context)) {
                        DialogHelper.showConnectionDialog(activity, "Internet Settings",
                                "Internet Connection Not Available, Do you want to Connect?", true);

                        activity.loginButton.setEnabled(true);
                    } else {
                        // Each sync service found running is stopped before the server login
                        // starts.
                        if (InternetConnection
                                .isCheckAutoSyncReceivingOrderRunning(activity.context)) {
                            activity.context.stopService(new Intent(activity.context,
                                    CheckAutoSyncReceivingOrder.class));
                        }

                        if (InternetConnection
                                .isCheckAutoSyncSendingOrderRunning(activity.context)) {
                            activity.context.stopService(new Intent(activity.context,
                                    CheckAutoSyncSendingOrder.class));
                        }

                        if (InternetConnection.isReceivingOrderServiceRunning(activity.context)) {
                            activity.context.stopService(new Intent(activity.context, ReceivingOrderService.class));
                        }

                        if (InternetConnection.isSendingOrderServiceRunning(activity.context)) {
                            activity.context.stopService(new Intent(activity.context, SendingOrderService.class));
                        }

                        new ServerLoginTask(activity).execute();
                    }

                } else {
                    // Local login: the database is opened here and closed together with the cursor
                    // at the end of this branch.
                    activity.dbHelper.open();
                    Cursor cursor = activity.dbHelper.getUserByName(activity.username);
                    Log.d(BaseApplication.logTag, "User Exist : " + cursor.getCount());

                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        String pass = cursor.getString(cursor
                                .getColumnIndex(LocalDatabase.passwordColumn));
                        // Plain string comparison of the stored password column with the typed
                        // password.
                        if (pass.equals(activity.password)) {
                            // Only a users status of 0 continues the login; any other value goes
                            // to the deactivated-account branch.
                            if (cursor.getInt(cursor
                                    .getColumnIndex(LocalDatabase.usersStatusColumn)) == 0) {
                                // The device status is looked up by this device's UUID. Only a
                                // value of 1 opens the main screen; any other value is passed on
                                // to DeviceStatusActivity.
                                int status = activity.dbHelper
                                        .getDeviceStatus(BaseApplication
                                                .getDeviceUuid(activity.context));
                                Log.d(BaseApplication.logTag, "Device Status in DB : " + status);

                                if (status == 1) {

                                    // With remember-me checked, saveLogin, changePassword=false
                                    // and both credentials go into the login preferences; without
                                    // it that store is cleared.
                                    if (activity.rememberMeBox.isChecked()) {
                                        activity.loginPrefsEditor.putBoolean("saveLogin", true);
                                        activity.loginPrefsEditor.putBoolean("changePassword", false);
                                        activity.loginPrefsEditor.putString(BaseApplication.usernameKey, activity.username);
                                        activity.loginPrefsEditor.putString(BaseApplication.passwordKey, activity.password);
                                        activity.loginPrefsEditor.commit();
                                    } else {
                                        activity.loginPrefsEditor.clear();
                                        activity.loginPrefsEditor.commit();
                                    }
                                    // The session credentials go into the main preferences whether
                                    // or not remember-me is checked.
                                    activity.prefsEditor.putString(BaseApplication.usernameKey, activity.username);
                                    activity.prefsEditor.putString(BaseApplication.passwordKey, activity.password);
                                    activity.prefsEditor.commit();

                                    Toast.makeText(activity.getApplicationContext(),
                                            "Login Successfully", Toast.LENGTH_LONG).show();

                                    // The auto-sync checkers are started only after a successful
                                    // local login.
                                    activity.context.startService(new Intent(activity,
                                            CheckAutoSyncReceivingOrder.class));
                                    activity.context.startService(new Intent(activity,
                                            CheckAutoSyncSendingOrder.class));

                                    // FLAG_ACTIVITY_NEW_TASK is set on the intent that opens the
                                    // main screen.
                                    activity.startActivity(new Intent(activity, FragmentChangeActivity.class)
                                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                    activity.overridePendingTransition(R.anim.left_in,
                                            R.anim.left_out);

                                } else {
                                    // Passes the status, account name and typed credentials as
                                    // extras; the login button stays disabled on this path.
                                    Intent statusIntent = new Intent(activity, DeviceStatusActivity.class);

                                    statusIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    statusIntent.putExtra("status", status);
                                    statusIntent.putExtra("account_name", activity.dbHelper.getAccountName());
                                    statusIntent.putExtra("uname", activity.username);
                                    statusIntent.putExtra("pword", activity.password);
                                    activity.startActivity(statusIntent);
                                }
                            } else {
                                // Deactivated account: forces the next login through the server
                                // and stops any running auto-sync checkers.
                                activity.prefsEditor = activity.getSharedPreferences(BaseApplication.dataKey,
                                        Context.MODE_APPEND).edit();
                                activity.prefsEditor.putBoolean(BaseApplication.serverLoginKey, true);
                                activity.prefsEditor.commit();

                                if (InternetConnection
                                        .isCheckAutoSyncReceivingOrderRunning(activity.context)) {
                                    activity.context.stopService(new Intent(activity.context,
                                            CheckAutoSyncReceivingOrder.class));
                                }

                                if (InternetConnection
                                        .isCheckAutoSyncSendingOrderRunning(activity.context)) {
                                    activity.context.stopService(new Intent(activity.context,
                                            CheckAutoSyncSendingOrder.class));
                                }

                                Toast.makeText(activity.context,
                                        "Company deactivated your account. Contact your company.",
                                        Toast.LENGTH_LONG).show();
                                activity.loginButton.setEnabled(true);
                            }
                        } else {
                            Toast.makeText(activity.context, "Your Username or password is wrong.",
                                    Toast.LENGTH_LONG).show();
                            activity.loginButton.setEnabled(true);
                        }
                    } else {
                        Toast.makeText(activity.context, "User not Exist", Toast.LENGTH_LONG).show();
                        activity.loginButton.setEnabled(true);
                    }
                    // Reached on every outcome of the local check, after the branches above have
                    // read the cursor.
                    cursor.close();
                    activity.dbHelper.close();
                }
            } else {

                if (!InternetConnection.isConnected(activity.context)) {
                    DialogHelper.showConnectionDialog(activity, "Internet Settings",
                            "Internet Connection Not Available, Do you want to Connect?", true);

                    activity.loginButton.setEnabled(true);
                } else {
                    // First login on this device: the online account login runs only when
                    // connected.
                    new AccountLoginTask(activity).execute();
                }
            }
        }
    }
}
