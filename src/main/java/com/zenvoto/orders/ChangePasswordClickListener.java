/*
 * Handles the change-password button: it hides the keyboard and, with no connection, offers to
 * open Wi-Fi settings. Otherwise it copies the four form fields into the owning fragment and
 * validates them before starting PasswordUpdateTask. With all three password fields empty, only
 * the e-mail is validated and the task runs as an e-mail-only update. Errors are shown on the
 * fields themselves, and no task starts while any remain.
 */
package com.zenvoto.orders;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.zenvoto.utils.InternetConnection;

	class ChangePasswordClickListener implements View.OnClickListener
	{
		final AboutFragment fragment;

		ChangePasswordClickListener(AboutFragment fragment)
		{
			this.fragment = fragment;
		}
		
		@Override
		public void onClick(View v) 
		{
			InputMethodManager inputManager = (InputMethodManager) fragment.context.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(fragment.newPasswordField.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			
			if(!InternetConnection.isConnected(fragment.context))
			{
				Toast.makeText(fragment.context, "Internet Connection not Available", Toast.LENGTH_LONG).show();
				
				AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getSherlockActivity());
				builder.setTitle("Internet Settings");
				builder.setMessage("Internet Connection Not Available, Do you want to Connect?");
				
				// Yes opens Wi-Fi settings and No just cancels the dialog; neither retries the
				// change, so the user has to press the button again.
				builder.setPositiveButton("Yes", new WifiSettingsClickListener(this));
				
				builder.setNegativeButton("No", new DialogCancelListener(this));
				
				builder.show();
			}
			else
			{
				// These are read again on every press and stored on the fragment, where
				// PasswordUpdateTask picks them up.
				fragment.enteredEmail = fragment.oldEmailField.getText().toString();
				fragment.enteredOldPassword = fragment.oldPasswordField.getText().toString();
				fragment.enteredNewPassword = fragment.newPasswordField.getText().toString();
				fragment.enteredConfirmPassword = fragment.confirmPasswordField.getText().toString();
				
				if(TextUtils.isEmpty(fragment.enteredEmail))
				{
					fragment.oldEmailField.setError("Email Id Required");
					fragment.oldEmailField.requestFocus();
				}
				else if(!Patterns.EMAIL_ADDRESS.matcher(fragment.enteredEmail).matches() && !TextUtils.isEmpty(fragment.enteredEmail))
				{
					fragment.oldEmailField.setError("Invalid Email Address");
					fragment.oldEmailField.requestFocus();
				}
				else if(TextUtils.isEmpty(fragment.enteredConfirmPassword) && TextUtils.isEmpty(fragment.enteredNewPassword) && TextUtils.isEmpty(fragment.enteredOldPassword))
				{
					// no password entered: only the e-mail is updated
					new PasswordUpdateTask(fragment).execute();
				}
				else
				{
					// Every rule runs even after one fails, so each empty field gets its own
					// error. The old-password check runs last, so when it fails the focus ends on
					// that field.
					boolean isValid = true;
					
					if(TextUtils.isEmpty(fragment.enteredConfirmPassword))
					{
						isValid = false;
						fragment.confirmPasswordField.setError("Required");
						fragment.confirmPasswordField.requestFocus();
					}
					
					if(TextUtils.isEmpty(fragment.enteredNewPassword))
					{
						isValid = false;
						fragment.newPasswordField.setError("Required");
						fragment.newPasswordField.requestFocus();
					}
					
					if(TextUtils.isEmpty(fragment.enteredOldPassword))
					{
						isValid = false;
						fragment.oldPasswordField.setError("Required");
						fragment.oldPasswordField.requestFocus();
					}
					else if(!fragment.savedPassword.equals(fragment.enteredOldPassword))
					{
						isValid = false;
						fragment.oldPasswordField.setError("Old Password is wrong");
						fragment.oldPasswordField.requestFocus();
					}
					
					if(isValid)
					{
						// Reached only when all three fields are filled and the old password
						// matched; for example, new "abc" with confirm "abd" marks the confirm
						// field and starts no task.
						if(fragment.enteredNewPassword.equals(fragment.enteredConfirmPassword))
						{
							new PasswordUpdateTask(fragment).execute();
						}
						else
							fragment.confirmPasswordField.setError("Password not Match");
					}
				}
			}
		}
	}
