/*
 * Login screen that fills the username and password fields from the remembered login preferences
 * and leaves the real work to LoginClickListener and ForgotPasswordClickListener, each given this
 * activity. onCreate sets up the views, the progress dialog, the database helper and the
 * preference editors. When remembered credentials exist but a password change is flagged, only the
 * username is restored and the password field gets focus. Each time the screen resumes, the login
 * button is enabled again.
 */
package com.zenvoto.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.koops.rmeng.customer.R;
import com.zenvoto.config.BaseApplication;
import com.zenvoto.database.LocalDatabase;
import com.zenvoto.help.HelpPdfManager;

public class LoginActivity extends SherlockActivity{

	Context context;
	EditText usernameField;
	EditText passwordField ;
	CheckBox rememberMeBox;
	Button loginButton;
	 String username;
	String password;
	int attemptCount;
	int errorCode,statusCode;
	String errorMessage;
	Dialog dialog;
	  LocalDatabase dbHelper;
		ResetPasswordTask resetPasswordTask;
		
		SharedPreferences prefs;
		SharedPreferences.Editor prefsEditor;
		  ProgressDialog progressDialog;
			private SharedPreferences loginPrefs;
			SharedPreferences.Editor loginPrefsEditor;
			private boolean saveLogin ;
	int userId, accountId, status;
	String utp;
	
	@Override
	 public void onBackPressed()
	 {
		  	
				super.onBackPressed();
				finish();
				// Slide animation applied as the login screen leaves.
				overridePendingTransition(R.anim.right_out, R.anim.right_in);			 
	 }

	@Override
	 protected void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     setContentView(R.layout.activity_login);
		    context = this.getApplicationContext(); 	
		    dbHelper=new  LocalDatabase(context);
			  // The dialog is only set up here; it cannot be dismissed by back or by outside taps,
			  // and it shows a spinner with no progress value.
			  progressDialog = new ProgressDialog(this);
			  progressDialog.setTitle("Wait for a while...");
			  progressDialog.setMessage("Synchronizing Data...");
			 
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
			// The helper is opened and closed at once, and only when the database file already
			// exists.
			if(context.getDatabasePath("rmengcust.sqlite").exists())
			{
				dbHelper.open();
			    dbHelper.close();
				
			}
				
		 usernameField =(EditText) findViewById(R.id.edittext_login_username);
		 passwordField =(EditText) findViewById(R.id.edittext_login_password);
		 rememberMeBox = (CheckBox)findViewById(R.id.check_rememberme);
		TextView forgotPassview=(TextView)findViewById(R.id.textViewForgotPassword);
		 loginButton =(Button) findViewById(R.id.button_login);
		 loginButton.setShadowLayer(3, 2, 2, Color.parseColor("#555555") );
		 // Remember-me data lives in the private loginPrefs file, kept apart from the data
		 // preferences opened next.
		 loginPrefs = getSharedPreferences("loginPrefs", MODE_PRIVATE);
		 loginPrefsEditor = loginPrefs.edit();
		 prefs=getSharedPreferences(BaseApplication.dataKey,Context.MODE_APPEND);
		 prefsEditor=getSharedPreferences(BaseApplication.dataKey,Context.MODE_APPEND).edit();
		 saveLogin = loginPrefs.getBoolean("saveLogin", false);
		 // Remembered state restores the username and ticks the box; the password is restored only
		 // when no password change is pending.
		 if (saveLogin == true) {
			 //Saved username
		 usernameField.setText(loginPrefs.getString(BaseApplication.usernameKey, ""));
		 //Check for ChangePassword
		 boolean changePassword=loginPrefs.getBoolean("changePassword", false);
		 if(changePassword)
		 {
			//Request for chnage password
			 passwordField.requestFocus();
		 }
		 else
		 {//Saved password
			 passwordField.setText(loginPrefs.getString(BaseApplication.passwordKey, ""));
		 }
		 rememberMeBox.setChecked(true);
		 }
		
		// On Click of Login Button
		loginButton.setOnClickListener(new LoginClickListener(this));             
         
         //On CLick of Forget Password
		forgotPassview.setOnClickListener(new  ForgotPasswordClickListener(this));        
           
	 }
	 	    @Override
			 public boolean onCreateOptionsMenu(Menu menu) {
				 MenuInflater mi = getSupportMenuInflater();
				 mi.inflate(R.menu.menu_help_common, menu);
				 return super.onCreateOptionsMenu(menu);
			 }
	 
	     @Override
		    public boolean onOptionsItemSelected(MenuItem item)
		    {
		    	switch(item.getItemId())
		    	{
		    	
		    		
		    		// The help item shows a toast and then falls through to the superclass, which
		    		// gets every item.
		    		case R.id.menu_help :
		    			new HelpPdfManager(context).showComingSoonToast();

		    		
		    		
		    	}
				return super.onOptionsItemSelected(item);
		    	
		    }

	  @Override
	        protected void onResume() {
		                    super.onResume(); // Always call the superclass method first
		                      // Checked for null before use; it turns the button back on each time
		                      // the screen returns, so a button disabled earlier can be pressed
		                      // again.
		                      if(loginButton!=null)
		                    	  loginButton.setEnabled(true);
		                }
		
}
