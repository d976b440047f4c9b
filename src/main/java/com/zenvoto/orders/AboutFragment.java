/*
 * Shows a change-password form prefilled with the stored e-mail, and loads the stored e-mail,
 * password and account id from shared preferences. ChangePasswordClickListener copies the entered
 * values into this fragment's fields and validates them. PasswordUpdateTask then reads both the
 * stored and the entered values from here to call the server and update the local database.
 * onCreateView must run before the button is pressed, because both helpers read the views and
 * values it sets.
 */
package com.zenvoto.orders;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.koops.rmeng.customer.R;
import com.zenvoto.config.BaseApplication;
import com.zenvoto.database.LocalDatabase;
import com.zenvoto.help.HelpPdfManager;

	public class AboutFragment extends SherlockFragment 
	{
		Context context;
		Button changeButton;
		EditText oldEmailField, oldPasswordField, newPasswordField, confirmPasswordField;
		/**
		 * Saved values come from preferences in onCreateView; entered values are filled by
		 * ChangePasswordClickListener on each press and read by PasswordUpdateTask.
		 */
		String savedEmail, savedPassword, enteredEmail, enteredOldPassword, enteredNewPassword, 
				enteredConfirmPassword;
		int customerId;
		/**
		 * Not created here: PasswordUpdateTask assigns it after a successful change, so it stays
		 * null until one succeeds.
		 */
		LocalDatabase dbHelper;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) 
		{
			super.onActivityCreated(savedInstanceState);			
			// Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
			// fragment.
			setHasOptionsMenu(true);
		}
				
		@Override
		public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu,
				com.actionbarsherlock.view.MenuInflater inflater) 
		{
			getSherlockActivity().getSupportMenuInflater().inflate(R.menu.menu_help_common, menu);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) 
		{
			context = getSherlockActivity().getApplicationContext();
			View layout = inflater.inflate(R.layout.frag_change_password, container, false);

			oldEmailField = (EditText) layout.findViewById(R.id.changeEmailOld);
			oldPasswordField = (EditText) layout.findViewById(R.id.changePasswordOld);
			newPasswordField = (EditText) layout.findViewById(R.id.changePasswordNew);
			confirmPasswordField = (EditText) layout.findViewById(R.id.changePasswordConfirm);

			// Missing keys give an empty e-mail, an empty password and account id 0, and these are
			// passed on unchanged.
			SharedPreferences savedPrefs = context.getSharedPreferences(BaseApplication.dataKey, Context.MODE_APPEND);
			savedEmail = savedPrefs.getString(BaseApplication.usernameKey, "");
			savedPassword = savedPrefs.getString(BaseApplication.passwordKey, "");
			customerId = savedPrefs.getInt(BaseApplication.accountIdKey, 0);

			oldEmailField.setText(savedEmail);

			changeButton = (Button) layout.findViewById(R.id.changePasswordButton);
			changeButton.setOnClickListener(new ChangePasswordClickListener(this));

			ActionBar actionBar = getSherlockActivity().getSupportActionBar();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setTitle("Change Password");

			return layout;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) 
		{
			switch (item.getItemId()) {

			case R.id.menu_help:

				new HelpPdfManager(context).showComingSoonToast();
				break;

			default:
				break;
			}

			return super.onOptionsItemSelected(item);
		}
		
		@Override
		public void onDestroy() 
		{
			super.onDestroy();
			
			// The null check covers a screen where no update has succeeded, so dbHelper was never
			// set.
			if(dbHelper!=null)
				dbHelper.close();
		}
		
	}
