/*
 * Sends an e-mail or password change to the server on a background thread and applies it locally
 * on success. It reads stored and entered values from the AboutFragment it was given, so it must
 * start after ChangePasswordClickListener has filled them. On success with a changed local row, it
 * clears the login preferences and opens LoginActivity.
 */
package com.zenvoto.orders;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zenvoto.activities.LoginActivity;
import com.zenvoto.config.BaseApplication;
import com.zenvoto.database.LocalDatabase;
import com.zenvoto.api.WebServiceClient;

import org.json.JSONException;
import org.json.JSONObject;

	class PasswordUpdateTask extends AsyncTask<Void, Void, JSONObject>
	{

		final AboutFragment fragment;
		private ProgressDialog progressDialog;
		
		PasswordUpdateTask(AboutFragment fragment) 
		{
			super();
			this.fragment = fragment;
		}
		
		@Override
		protected JSONObject doInBackground(Void... params) 
		{
			SharedPreferences.Editor settingEditor = fragment.context.getSharedPreferences(BaseApplication.dataKey, Context.MODE_APPEND).edit();
			
			// Written and committed before the request, so the flag is set whether or not the
			// server call succeeds.
			settingEditor.putBoolean(BaseApplication.serverLoginKey, true);
			settingEditor.commit();
			
			return WebServiceClient.changePassword(fragment.savedEmail,fragment.savedPassword,fragment.customerId, fragment.enteredEmail, fragment.enteredOldPassword,fragment.enteredNewPassword,BaseApplication.getDeviceUuid(fragment.context));
		}

		@Override
		protected void onPostExecute(JSONObject result) 
		{
			super.onPostExecute(result);
			
			// Not reached when the task was cancelled, because AsyncTask then calls onCancelled
			// instead; the dialog is already gone in that case.
			progressDialog.dismiss();
			
			Log.d(BaseApplication.logTag,"Result : "+result);
							
			try
			{
				if(result != null)
				{
					if(result.getString("result").equals("success"))
					{
						Toast.makeText(fragment.context, ""+(result.getString("msg")), Toast.LENGTH_SHORT).show();
				
						fragment.dbHelper = new LocalDatabase(fragment.context);
						fragment.dbHelper.open();
						
						// keep the old password when only the e-mail was changed
						int updatedRows = (int)fragment.dbHelper.updateUserCredentials(fragment.savedEmail,fragment.enteredEmail,(TextUtils.isEmpty(fragment.enteredNewPassword)?fragment.savedPassword:fragment.enteredNewPassword));
												
						fragment.dbHelper.close();
				
						// With zero rows changed, the preferences are left alone and no login
						// screen starts, even though the server already accepted the change.
						if(updatedRows!=0)
						{
							Log.d(BaseApplication.logTag,"PASSWORD CHANGED");
								
							SharedPreferences.Editor preferenceEditor = fragment.context.getSharedPreferences("loginPrefs",Context.MODE_PRIVATE).edit();
							preferenceEditor.clear();
							preferenceEditor.commit();
							
							// CLEAR_TOP finishes any activities above LoginActivity when it is
							// already in the task.
							fragment.startActivity(new Intent(fragment.context,LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						}
						else
						{
							Log.d(BaseApplication.logTag,"PASSWORD NOT CHANGED");
						}
					
					}
					else 
						Toast.makeText(fragment.context, ""+(result.getString("msg")), Toast.LENGTH_SHORT).show();
				}
				else
					Toast.makeText(fragment.context, "Something going wrong, Try again please.", Toast.LENGTH_SHORT).show();
						
			}
			catch(JSONException j)
			{
				// A reply without a "result" or "msg" string ends up here and is only logged; the
				// progress dialog was already dismissed above.
				Log.d(BaseApplication.logTag,j.getLocalizedMessage());
			}
		}
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			progressDialog = new ProgressDialog(fragment.getSherlockActivity());
			progressDialog.setTitle("In Progress...");
			progressDialog.setMessage("Wait, Password Updating......");
			progressDialog.show();
			
			progressDialog.setOnCancelListener(new ProgressCancelListener(this));
		}
	}
