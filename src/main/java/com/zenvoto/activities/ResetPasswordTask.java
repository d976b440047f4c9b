/*
 * Requests a password-reset mail for one username off the UI thread, behind a non-cancelable
 * dialog. The reply picks a success or an error alert, each with an OK listener that closes the
 * activity's dialog; a null reply shows a toast instead.
 */
package com.zenvoto.activities;

import static com.zenvoto.config.BaseApplication.logTag;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.koops.rmeng.customer.R;

import org.json.JSONException;
import org.json.JSONObject;

class ResetPasswordTask extends AsyncTask<String, Void, JSONObject> {
	private ProgressDialog progressDialog;

	final LoginActivity activity;

	ResetPasswordTask(LoginActivity a) {
		activity = a;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle("Please wait...");
		progressDialog.setMessage("Sending Mail...");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected JSONObject doInBackground(String... username) {
		// Only the first execute argument is sent.
		return com.zenvoto.api.WebServiceClient.forgotPassword(username[0]);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
		/* If server is NOT Off */
		if (result != null) {
			Log.d(logTag, "" + result);
			try {
				AlertDialog.Builder adb = new AlertDialog.Builder(
						activity);

				// Any result other than success, such as an unknown value, gets the
				// invalid-username alert.
				if (result.getString("result").equals("success")) {

					adb.setTitle("Check your mail");
					adb.setMessage("Reset Password Link sent on your Mail");
					adb.setIcon(R.drawable.success);
					adb.setPositiveButton("OK", new ResetSuccessClickListener(
							this));

				} else {
					adb.setTitle("Error");
					adb.setMessage("Invalid Username, Try again or Contact your company.");
					adb.setIcon(R.drawable.fail);
					adb.setPositiveButton("OK", new ResetErrorClickListener(
							this));

				}

				adb.create().show();

			} catch (JSONException e) {
				// A missing result key shows no alert and no toast.
				e.printStackTrace();
			}
			progressDialog.dismiss();

		} else {
			Toast.makeText(activity.context, "Something going wrong, Try Again.", Toast.LENGTH_LONG).show();
		}
		// Cleared on every path, including a JSON failure.
		activity.resetPasswordTask = null;

	}

}
