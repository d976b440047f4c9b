/*
 * Logs a customer in off the UI thread and acts on the server's JSON reply. onPreExecute shows a
 * non-cancelable dialog. doInBackground looks up the app's version name and sends it to the login
 * web call with the LoginActivity's username, password and device id. onPostExecute handles the
 * reply: a success for an account user copies the ids onto the activity, saves them in preferences
 * and starts FirstSyncTask at key 0. A device error opens DeviceStatusActivity; other errors, a
 * null reply or a missing JSON key re-enable the login button with a toast.
 */
package com.zenvoto.activities;

import static com.zenvoto.config.BaseApplication.accountIdKey;
import static com.zenvoto.config.BaseApplication.getDeviceUuid;
import static com.zenvoto.config.BaseApplication.logTag;
import static com.zenvoto.config.BaseApplication.passwordKey;
import static com.zenvoto.config.BaseApplication.userIdKey;
import static com.zenvoto.config.BaseApplication.usernameKey;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.zenvoto.api.WebServiceClient;

import org.json.JSONException;
import org.json.JSONObject;

class AccountLoginTask extends AsyncTask<Void, Void, JSONObject> {
	/**
	 * Dialog for the login request only; the activity's own progressDialog is the one
	 * FirstSyncTask later updates.
	 */
	private ProgressDialog progressDialog;
	final LoginActivity activity;

	AccountLoginTask(LoginActivity a) {
		super();
		activity = a;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("Logging...");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		// Fallback sent when the package lookup throws, so the login call always gets a version
		// string.
		String versionName = "Version not found";
		try {
			versionName = activity.context.getPackageManager()
					.getPackageInfo(activity.context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException nnfe) {
			Log.e(logTag,
					"Exception Version Name: "
							+ nnfe.getLocalizedMessage());
		} catch (Exception e) {
			Log.e(logTag, "Exception: " + e.getLocalizedMessage());
		}
		return WebServiceClient.loginCustomer(activity.username, activity.password,
				getDeviceUuid(activity.context), versionName, 1);
	}

	@Override
	protected void onPostExecute(JSONObject userInfo) {
		super.onPostExecute(userInfo);
		JSONObject user = userInfo;
		if (user != null) {
			try {
				Log.d(logTag, "Login Result : " + user);
				// Remember-me preferences are saved or wiped before the reply's result is checked,
				// so a failed login still changes them.
				if (activity.rememberMeBox.isChecked() == true) {
					activity.loginPrefsEditor.putBoolean(
							"saveLogin", true);
					activity.loginPrefsEditor.putBoolean(
							"changePassword", false);
					activity.loginPrefsEditor
							.putString(usernameKey, activity.username);

					activity.loginPrefsEditor
							.putString(passwordKey, activity.password);
					activity.loginPrefsEditor.commit();
				} else {
					activity.loginPrefsEditor.clear();
					activity.loginPrefsEditor.commit();
				}

				// Success alone is not enough: usertype must also be account. A reply that matches
				// neither this branch nor result error only closes this task's dialog below.
				if (user.getString("result").equals("success")
						&& user.getString("usertype").equals("account")) {
					String msg = user.getString("msg");
					activity.userId = user.getInt("user_id");
					activity.accountId = user.getInt("account_id");
					activity.status = user.getInt("status");
					activity.utp = user.getString("utp");
					
					// FirstSyncTask reads username and password from activity.prefs under these
					// same keys when it calls the server.
					activity.prefsEditor.putInt(userIdKey, activity.userId);
					activity.prefsEditor.putInt(accountIdKey, activity.accountId);
					activity.prefsEditor.putString(usernameKey, activity.username);
					activity.prefsEditor.putString(passwordKey, activity.password);
					activity.prefsEditor.commit();

					Log.d(logTag, "You are Logged in First time");
					Toast.makeText(activity.getApplicationContext(), msg + "",
							Toast.LENGTH_LONG).show();
					// Shown before the sync starts so FirstSyncTask can set its progress and
					// message; FirstSyncTask dismisses it when its chain ends.
					activity.progressDialog.show();
					new FirstSyncTask(activity).execute(0);

				} else if (user.getString("result").equals("error")) {
					if (user.getString("error_type").equals("device_error")) {
						int status = user.getInt("status");
						String account_name = user.getString("account_name");

						Intent sendToStatusPage = new Intent(
								activity,
								DeviceStatusActivity.class);
						sendToStatusPage
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						sendToStatusPage.putExtra("status", status);
						sendToStatusPage.putExtra("uname", activity.username);
						sendToStatusPage.putExtra("pword", activity.password);
						sendToStatusPage.putExtra("account_name",
								account_name);
						activity.startActivity(sendToStatusPage);

					} else {
						activity.loginButton.setEnabled(true);
						String msg = user.getString("msg");
						progressDialog.dismiss();
						Toast.makeText(activity.getApplicationContext(),
								msg + "", Toast.LENGTH_LONG).show();
					}
				}
			} catch (JSONException e) {

				Log.w(logTag, "Warning : " + e.getMessage());
				// Treats a missing or mistyped key like no reply, so the generic failure toast
				// below runs.
				user = null;
			}
		}
		if (user == null) {
			activity.loginButton.setEnabled(true);
			Toast.makeText(activity.getApplicationContext(),
					"Something going wrong, Try Again.", Toast.LENGTH_LONG).show();
		}
		progressDialog.dismiss();
	}
}
