/*
 * Picks one of three layouts from the integer status extra and shows the account name on it: -1
 * offers a button to request device registration, 0 says the request is pending, and 2 shows the
 * device as inactive.
 */
package com.zenvoto.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.koops.rmeng.customer.R;
import com.zenvoto.config.BaseApplication;

public class DeviceStatusActivity extends Activity{
	Context context;
	String accountName,userName,password;

public void goBack(View v)
{
	// Takes a View so it can be named as an onClick handler in a layout.
	finish();
}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		
		context=getApplicationContext();
		Bundle extras= this.getIntent().getExtras();
		if(extras!=null)
		{
			accountName=extras.getString("account_name");
			userName=extras.getString("uname");
			password=extras.getString("pword");
			// getInt returns 0 when the key is absent, so extras without a status show the pending
			// screen.
			int status	= extras.getInt("status");
			Log.d(BaseApplication.logTag, "Status of Device from Activity : "+status);
			
			switch(status)
			{
				//Request for register
			case -1 :
				setContentView(R.layout.activity_user_status);
				//Click Event for Register Device Request 
				  Button regReqButton= (Button)   findViewById(R.id.btnSendRequest);
					 regReqButton.setOnClickListener(new RegisterDeviceClickListener(this));					
						
			   	break;
			  //App Status 0 - Request is Pending,Show a message.
			case 0 :
				setContentView(R.layout.activity_register_response);
				TextView resTvview=(TextView) (this.findViewById(R.id.tvRegisterResponseDetails));
					resTvview.setText(R.string.register_response_pending_string);	
					
			 	break;
			 	//App Status 2 - Device is inactive
			case 2 :
				setContentView(R.layout.activity_inactive_device);
			 	break;
			
			}
			// Runs after the switch, filling the account name into whichever layout was set.
			TextView tvAccName=(TextView)this.findViewById(R.id.tvAccountName);
			tvAccName.setText(accountName);
		}
		else
		{
			
			// Without extras the activity finishes and shows a toast through the application
			// context, which outlives the finished activity.
			finish();
			Toast.makeText(context, "Something going wrong, Try Again.", Toast.LENGTH_LONG).show();
		}
		
	}
	}
