/*
 * Downloads the account's server data into the local database in rounds, with one AsyncTask and
 * one server request per round. doInBackground sends the saved credentials, account id, device id,
 * per-table sync status and the current key. On a success reply it imports each listed table's
 * records, stores that table's last_id and utp, and keeps the reply's key. The reply's flag is the
 * task's result: true starts a fresh task with the new key, and false starts the two auto-sync
 * services and the main screen. Null, from no reply, an error reply or bad JSON, deletes the
 * rmengcust.sqlite file and re-enables login; fields carry state from doInBackground to
 * onPostExecute of the same instance.
 */
package com.zenvoto.activities;

import static com.zenvoto.config.BaseApplication.getDeviceUuid;
import static com.zenvoto.config.BaseApplication.logTag;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.koops.rmeng.customer.R;
import com.zenvoto.config.BaseApplication;
import com.zenvoto.database.LocalDatabase;
import com.zenvoto.syncdata.CheckAutoSyncReceivingOrder;
import com.zenvoto.syncdata.CheckAutoSyncSendingOrder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
class FirstSyncTask extends
		AsyncTask<Integer, Integer, Boolean> {

	final LoginActivity activity;
	/**
	 * Key of this round; after a successful import it holds the reply's next key, which
	 * onPostExecute passes to the next task.
	 */
	int syncKey;
	JSONObject syncData;
	JSONObject response;
	/** Stays null when no answer is read whole (no answer, an error answer, a malformed one). */
	Boolean moreToSync = null;
	/**
	 * Scratch references reused for each table; records holds whichever table array was imported
	 * last.
	 */
	JSONArray tables, records;

	FirstSyncTask(LoginActivity a) {
		super();
		activity = a;
	}

	@Override
	protected void onPostExecute(Boolean wasSuccess) {
		super.onPostExecute(wasSuccess);
		Log.d(logTag, "FIRST SYNCED TRUE");
		if (wasSuccess == null) {
			// Nothing synced is kept, so the next login runs the first sync again.
			activity.progressDialog.dismiss();
			activity.context.deleteDatabase("rmengcust.sqlite");
			activity.loginButton.setEnabled(true);
			Toast.makeText(activity.getApplicationContext(),
					"Synchronization failed, Try again.", Toast.LENGTH_LONG).show();
		} else if (wasSuccess) {
			// Runs on the UI thread and starts a new instance, since an AsyncTask can execute only
			// once; syncKey here is the key taken from the reply in doInBackground.
			new FirstSyncTask(activity).execute(syncKey);
		} else {
			// Reached only when the reply's flag was false, that is the final round, after the
			// user row was inserted.
			if (activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}
			Log.i(logTag, "FIRST SYNC DONE FINALLY..................");
			/**
			 * Start Sync Services
			 */
			activity.context.startService(new Intent(activity,
					CheckAutoSyncReceivingOrder.class));
			activity.context.startService(new Intent(activity,
					CheckAutoSyncSendingOrder.class));

			Intent mainIntent = new Intent(activity,
					FragmentChangeActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(mainIntent);
			activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		activity.progressDialog.setProgress(progress[0]);
		// Each branch covers the values above the previous bound up to its own; for example 15 is
		// above 12 and at most 20, so it shows the message stage. Values below 0 take the first
		// branch, and values over 100 keep the old message.
		if (progress[0] <= 2) {
			activity.progressDialog.setMessage("First Sync Starting...");
		} else if (progress[0] <= 4) {
			activity.progressDialog.setMessage("Inserting User...");
		} else if (progress[0] <= 6) {
			activity.progressDialog.setMessage("Inserting Company...");
		} else if (progress[0] <= 8) {
			activity.progressDialog.setMessage("Inserting Account Device...");
		} else if (progress[0] <= 10) {
			activity.progressDialog.setMessage("Inserting Account...");
		} else if (progress[0] <= 12) {
			activity.progressDialog.setMessage("Inserting Staff...");
		} else if (progress[0] <= 20) {
			activity.progressDialog.setMessage("Inserting Message...");
		} else if (progress[0] <= 25) {
			activity.progressDialog.setMessage("Inserting Message Attachment...");
		} else if (progress[0] <= 30) {
			activity.progressDialog.setMessage("Inserting News...");
		} else if (progress[0] <= 35) {
			activity.progressDialog.setMessage("Inserting News Attachment...");
		} else if (progress[0] <= 40) {
			activity.progressDialog.setMessage("Inserting Order...");
		} else if (progress[0] <= 50) {
			activity.progressDialog.setMessage("Inserting Order Product....");
		} else if (progress[0] <= 60) {
			activity.progressDialog.setMessage("Inserting Order Log...");
		} else if (progress[0] <= 70) {
			activity.progressDialog.setMessage("Inserting Order Delivery...");
		} else if (progress[0] <= 75) {
			activity.progressDialog
					.setMessage("Inserting Order Delivery Products...");
		} else if (progress[0] <= 80) {
			activity.progressDialog.setMessage("Inserting Products...");
		} else if (progress[0] <= 90) {
			activity.progressDialog.setMessage("Inserting Product Images...");
		} else if (progress[0] <= 94) {
			activity.progressDialog
					.setMessage("Inserting Product Categories...");
		} else if (progress[0] <= 96) {
			activity.progressDialog
					.setMessage("Inserting Product to Category...");
		} else if (progress[0] <= 98) {
			activity.progressDialog.setMessage("Inserting Product Transport....");
		} else if (progress[0] <= 100) {
			activity.progressDialog.setMessage("Syncronization Done...");
		}// end of else if ladder.
	}

	@Override
	protected Boolean doInBackground(Integer... key) {
		// Only the first argument is read; AccountLoginTask starts the first round with 0.
		syncKey = key[0];
		Log.i(logTag, "SENDING KEY OF SYNC : " + syncKey);
		// Opened just to read the status and closed before the network call, so the database is
		// not held open while waiting on the server.
		activity.dbHelper.open();
		JSONArray tableSyncStatus = activity.dbHelper.getTablesSyncStatus();
		activity.dbHelper.close();
		// Credentials come from saved preferences, defaulting to empty strings, not from the
		// activity fields; the account id is the one AccountLoginTask set from the login reply.
		response = com.zenvoto.api.WebServiceClient.syncData(activity.prefs.getString(BaseApplication.usernameKey, ""), activity.prefs.getString(BaseApplication.passwordKey, ""), activity.accountId, getDeviceUuid(activity.context), tableSyncStatus, syncKey, true);

		try {
			if (response != null) {
				String msg = response.getString("msg");

				// Any result other than success skips the import and leaves moreToSync null, which
				// onPostExecute treats as a failure.
				if (response.getString("result").equals("success")) {
					syncData = response.getJSONObject("data");
					tables = response.getJSONArray("tables");

					// A true flag means more rounds follow; it is read before the import because
					// it decides whether the user row is inserted.
					moreToSync = response.getBoolean("flag");

					activity.dbHelper.open();
					// The user row is inserted once, on the final round, from the values
					// AccountLoginTask placed on the activity.
					if (!moreToSync) {
						activity.dbHelper.insertUser(activity.userId,
								activity.accountId, activity.username,
								activity.password, activity.status,
								activity.utp);
					}

					for (int i = 0; i < tables.length(); i++) {
						JSONObject jsonTable = tables.getJSONObject(i);
						String table = jsonTable.getString("name");
						String utp = "";
						if (!jsonTable.isNull("utp")) {
							utp = jsonTable.getString("utp");
						}

						// A last_id that is null or an empty string counts as 0; getInt on an
						// empty string would throw and fail the whole round.
						int lastId = 0;
						if (!jsonTable.isNull("last_id")
								&& !jsonTable.getString("last_id").equals("")) {
							lastId = jsonTable.getInt("last_id");
						}

						// A table is imported only when its name matches a branch and the data
						// object has an array under the same name; otherwise no records are
						// written, but its sync status is still updated below.
						if (table.equals("account")
								&& syncData.has("account")) {
							records = syncData
									.getJSONArray("account");
							activity.dbHelper.importAccounts(records);
						} else if (table.equals("account_device")
								&& syncData
										.has("account_device")) {
							records = syncData
									.getJSONArray("account_device");
							// Only the first account_device record is used. Null columns become 0
							// or an empty string, and the row is updated when one with this server
							// id exists, otherwise inserted.
							if (records.length() > 0) {
								int serverId = records.getJSONObject(0).getInt(
										LocalDatabase.idColumn);

								int accountId = 0;
								if (!records.getJSONObject(0).isNull(
										LocalDatabase.accountDeviceAccountIdColumn)) {
									accountId = records.getJSONObject(0).getInt(
											LocalDatabase.accountDeviceAccountIdColumn);
								}

								String deviceName = "";
								if (!records.getJSONObject(0).isNull(
										LocalDatabase.deviceNameColumn)) {
									deviceName = records.getJSONObject(0)
											.getString(
													LocalDatabase.deviceNameColumn);
								}

								String uuid = "";
								if (!records.getJSONObject(0).isNull(
										LocalDatabase.deviceIdColumn)) {
									uuid = records.getJSONObject(0).getString(
											LocalDatabase.deviceIdColumn);
								}

								String lastActive = "";
								if (!records.getJSONObject(0).isNull(
										LocalDatabase.lastActiveColumn)) {
									lastActive = records.getJSONObject(0)
											.getString(
													LocalDatabase.lastActiveColumn);
								}

								String itp = "";
								if (!records.getJSONObject(0).isNull(
										LocalDatabase.accountDeviceItpColumn)) {
									itp = records.getJSONObject(0).getString(
											LocalDatabase.accountDeviceItpColumn);
								}

								String utpAccountDevice = "";
								if (!records.getJSONObject(0).isNull(
										LocalDatabase.accountDeviceUtpColumn)) {
									utpAccountDevice = records.getJSONObject(0)
											.getString(
													LocalDatabase.accountDeviceUtpColumn);
								}

								int status = 0;
								if (!records.getJSONObject(0).isNull(
										LocalDatabase.accountDeviceStatusColumn)) {
									status = records.getJSONObject(0).getInt(
											LocalDatabase.accountDeviceStatusColumn);
								}

								boolean exists = activity.dbHelper
										.existsByServerId(
												"account_device",
												serverId);

								if (exists) {
									activity.dbHelper.updateAccountDevice(serverId,
											accountId, deviceName, uuid,
											lastActive, itp, utpAccountDevice,
											status);
								} else {
									activity.dbHelper.insertAccountDevice(serverId,
											accountId, deviceName, uuid,
											lastActive, itp, utpAccountDevice,
											status);
								}
							}
						} else if (table.equals("company")
								&& syncData.has("company")) {
							records = syncData
									.getJSONArray("company");
							activity.dbHelper.importCompanies(records);
						} else if (table.equals("message")
								&& syncData.has("message")) {
							records = syncData
									.getJSONArray("message");
							activity.dbHelper.importMessages(records);
						} else if (table.equals("message_attachment")
								&& syncData
										.has("message_attachment")) {
							records = syncData
									.getJSONArray("message_attachment");
							activity.dbHelper.importMessageAttachments(records);
						} else if (table.equals("news")
								&& syncData.has("news")) {
							records = syncData
									.getJSONArray("news");
							activity.dbHelper.importNews(records);
						} else if (table.equals("news_attachment")
								&& syncData
										.has("news_attachment")) {
							records = syncData
									.getJSONArray("news_attachment");
							activity.dbHelper.importNewsAttachments(records);
						} else if (table.equals("ordertab")
								&& syncData.has("ordertab")) {
							records = syncData
									.getJSONArray("ordertab");
							activity.dbHelper.importOrders(records);
						} else if (table.equals("order_log")
								&& syncData.has("order_log")) {
							records = syncData
									.getJSONArray("order_log");
							activity.dbHelper.importOrderLogs(records);
						} else if (table.equals("order_product")
								&& syncData.has("order_product")) {
							records = syncData
									.getJSONArray("order_product");
							activity.dbHelper.importOrderProducts(records);
						} else if (table.equals("order_delivery")
								&& syncData
										.has("order_delivery")) {
							records = syncData
									.getJSONArray("order_delivery");
							activity.dbHelper.importOrderDeliveries(records);
						} else if (table.equals("order_delivery_product")
								&& syncData
										.has("order_delivery_product")) {
							records = syncData
									.getJSONArray("order_delivery_product");
							activity.dbHelper
									.importOrderDeliveryProducts(records);
						} else if (table.equals("product")
								&& syncData.has("product")) {
							records = syncData
									.getJSONArray("product");
							activity.dbHelper.importProducts(records);
						} else if (table.equals("product_image")
								&& syncData
										.has("product_image")) {
							records = syncData
									.getJSONArray("product_image");
							activity.dbHelper.importProductImages(records);
						} else if (table.equals("product_category")
								&& syncData
										.has("product_category")) {
							records = syncData
									.getJSONArray("product_category");
							activity.dbHelper.importProductCategories(records);
						} else if (table.equals("product_to_category")
								&& syncData
										.has("product_to_category")) {
							records = syncData
									.getJSONArray("product_to_category");
							activity.dbHelper
									.importProductToCategories(records);
						} else if (table.equals("staff")
								&& syncData.has("staff")) {
							records = syncData
									.getJSONArray("staff");
							activity.dbHelper.importStaff(records);
						} else if (table.equals("transport")
								&& syncData.has("transport")) {
							records = syncData
									.getJSONArray("transport");
							activity.dbHelper.importTransports(records);
						}

						// Runs for every listed table, including names that matched no branch,
						// with the lastId and utp read above.
						activity.dbHelper.updateTableSync(table, lastId, utp);
						Log.i(logTag, "Updated UTP: " + table);
					} // end of tables loop
					// A reply without key throws here after all tables were written; the catch
					// then returns null and onPostExecute takes the failure path.
					syncKey = response.getInt("key");
					msg = "First Synchronization Done.";
					// Closed here only on the success path; the catch closes it on a JSON failure,
					// and an error reply never opened it.
					activity.dbHelper.close();
				}
				Log.w(logTag, "First Sync : " + msg);
			} else {
				Log.w(logTag, "First Time Already Syncd....");
			}// end of first sync if-else ladder.

		} catch (JSONException e) {
			Log.w(logTag, "Warn in FirstSync : " + e.getLocalizedMessage());
			// Cleared even if flag was already read, so a round that fails partway is treated as a
			// failed sync rather than chained or finished.
			moreToSync = null;
			activity.dbHelper.close();
		}
		return moreToSync;
	}
}// end of FirstSyncTask Async Class
