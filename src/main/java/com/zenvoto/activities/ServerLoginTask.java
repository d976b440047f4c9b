/*
 * Logs a customer in off the UI thread with the same request AccountLoginTask sends, but finishes
 * without a first sync. On a success for an account user it copies the ids onto LoginActivity,
 * updates the local user row by server id, and saves ids and credentials. It then sets
 * serverLoginKey to false, starts the two auto-sync services and opens FragmentChangeActivity. A
 * device error opens DeviceStatusActivity with the credentials; other errors, a null reply or a
 * missing JSON key re-enable the login button and show a toast.
 */
package com.zenvoto.activities;

import static com.zenvoto.config.BaseApplication.accountIdKey;
import static com.zenvoto.config.BaseApplication.getDeviceUuid;
import static com.zenvoto.config.BaseApplication.logTag;
import static com.zenvoto.config.BaseApplication.passwordKey;
import static com.zenvoto.config.BaseApplication.serverLoginKey;
import static com.zenvoto.config.BaseApplication.userIdKey;
import static com.zenvoto.config.BaseApplication.usernameKey;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.koops.rmeng.customer.R;
import com.zenvoto.api.WebServiceClient;
import com.zenvoto.config.BaseApplication;
import com.zenvoto.syncdata.CheckAutoSyncReceivingOrder;
import com.zenvoto.syncdata.CheckAutoSyncSendingOrder;

import org.json.JSONException;
import org.json.JSONObject;

class ServerLoginTask extends
		AsyncTask<Void, Void, JSONObject> {
	final LoginActivity activity;
	/**
	 * Closed at the end of onPostExecute on every path.
	 */
	private ProgressDialog progressDialog;

	ServerLoginTask(LoginActivity a) {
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

		// Fallback sent if the package lookup throws.
		String versionName = "Version not found";
		try {
			versionName = activity.context.getPackageManager()
					.getPackageInfo(activity.context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException nnfe) {
			Log.e(logTag,
					"Exception Version Name: " + nnfe.getLocalizedMessage());
		} catch (Exception e) {
			Log.e(logTag, "Exception: " + e.getLocalizedMessage());
		}
		return WebServiceClient
				.loginCustomer(activity.username, activity.password,
						getDeviceUuid(activity.context), versionName, 1);
	}

	@Override
	protected void onPostExecute(JSONObject userInfo) {
		super.onPostExecute(userInfo);
		JSONObject user = userInfo;
		if (user != null) {
			try {
				Log.d(logTag, "Server Login Result : " + user);

				// Remember-me settings change before the result is checked, so a rejected login
				// also saves or clears them.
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

				// A success for a non-account usertype matches neither branch; only the dialog is
				// closed.
				if (user.getString("result").equals("success")
						&& user.getString("usertype").equals("account")) {
					String msg = user.getString("msg");
					activity.userId = user.getInt("user_id");
					activity.accountId = user.getInt("account_id");
					activity.status = user.getInt("status");
					activity.utp = user.getString("utp");

					// Open and close wrap the single update, which runs on the UI thread.
					activity.dbHelper.open();
					// Updates the row keyed by the server user id; no insert is done here, unlike
					// FirstSyncTask's final round.
					activity.dbHelper.updateUserByServerId(activity.userId,
							activity.accountId, activity.username,
							activity.password, activity.status, activity.utp);
					activity.dbHelper.close();
					
					activity.prefsEditor.putInt(userIdKey, activity.userId);
					activity.prefsEditor.putInt(accountIdKey, activity.accountId);
					activity.prefsEditor.putString(usernameKey, activity.username);
					activity.prefsEditor.putString(passwordKey, activity.password);
					// Cleared together with the ids in one commit; the log below reads it back
					// through activity.prefs.
					activity.prefsEditor.putBoolean(serverLoginKey, false);
					activity.prefsEditor.commit();

					Toast.makeText(activity.getApplicationContext(), msg + "",
							Toast.LENGTH_LONG).show();

					Log.d(logTag,
							"SERVER LOGIN REQ = "
									+ activity.prefs.getBoolean(
											BaseApplication.serverLoginKey, false));

					/**
					 * Start Sync Services
					 */
					activity.context.startService(new Intent(activity,
							CheckAutoSyncReceivingOrder.class));
					activity.context.startService(new Intent(activity,
							CheckAutoSyncSendingOrder.class));

					// Opens the main screen directly in a new task; no FirstSyncTask round runs on
					// this path.
					Intent mainIntent = new Intent(activity,
							FragmentChangeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(mainIntent);
					activity.overridePendingTransition(R.anim.left_in,
							R.anim.left_out);

				} else if (user.getString("result").equals("error")) {

					// device_error also reads status and account_name; if either is missing, the
					// catch turns this into the generic failure.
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
						// The login button stays disabled on this path.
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
				// Treated as no reply, so the toast below runs.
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
