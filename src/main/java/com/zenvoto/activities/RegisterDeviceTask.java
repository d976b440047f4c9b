/*
 * Registers this device with the web service off the main thread, sending the user name and
 * password held by DeviceStatusActivity together with the device UUID and model. A non-cancelable
 * progress dialog is shown in onPreExecute and dismissed in onPostExecute. On a success result the
 * activity finishes and relaunches itself with the returned status and account name; a reply
 * missing those keys shows a retry toast.
 */
package com.zenvoto.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.zenvoto.api.WebServiceClient;
import com.zenvoto.config.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterDeviceTask extends AsyncTask<Void, Void, JSONObject> {

    private ProgressDialog progressDialog;
    final DeviceStatusActivity activity;

    RegisterDeviceTask(DeviceStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        // Runs on a background thread; onPostExecute treats a null reply as nothing to act on.
        return WebServiceClient.registerDevice(
                activity.userName, activity.password, BaseApplication.getDeviceUuid(activity.context), Build.MODEL);

    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);

        Log.d(BaseApplication.logTag, "Register Device : " + json);

        // progressDialog is set in onPreExecute, which AsyncTask runs before the background work
        // and this callback.
        progressDialog.dismiss();

        // A null reply, or a result other than success, only closes the progress dialog, with no
        // message.
        if (null != json) {
            try {
                if (json.getString("result").equals("success")) {

                    activity.accountName = json.getString("account_name");
                    int status = json.getInt("status");

                    // Finishing and restarting DeviceStatusActivity makes it show the new status
                    // from fresh extras.
                    activity.finish();
                    Intent statusIntent = new Intent(activity, DeviceStatusActivity.class);
                    statusIntent.putExtra("status", status);
                    statusIntent.putExtra("account_name", activity.accountName);
                    activity.startActivity(statusIntent);
                }

            } catch (JSONException e) {
                // Reached when the result, account_name or status key is missing or has the wrong
                // type.
                Log.e(BaseApplication.logTag, "Error" + e.getLocalizedMessage());
                Toast.makeText(activity.context, "Something going wrong, Try Again.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is non-cancelable, so it stays up until onPostExecute dismisses it.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Registering...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
