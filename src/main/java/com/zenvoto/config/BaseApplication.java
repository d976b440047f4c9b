/*
 * Application subclass that holds shared string key constants and helpers that create and return
 * folders on external storage. It also builds a device id string and drops the AQuery bitmap cache
 * when the system reports low memory.
 */
package com.zenvoto.config;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.androidquery.callback.BitmapAjaxCallback;
import com.koops.rmeng.customer.R;

import java.io.File;
import java.util.UUID;

public class BaseApplication extends Application {

	public static String logTag = "TAG";
	
	public static String dataKey = "data";    

	public static String firstSyncKey = "firstsync";

	public static String userIdKey = "user_id";
	public static String accountIdKey = "account_id";
	public static String usernameKey = "username";
	public static String passwordKey = "password";
	public static String serverLoginKey = "server_login";
	public static String priceDisplayKey = "price_display";
	
	
	public static String orderKey = "order";
	
	public static String productKey = "product";
	
	public static String getAppDir(Context c)
	{
		// The folder sits at the external storage root and is named after the app_name string;
		// mkdir makes only this last level.
		File dir = new File(Environment.getExternalStorageDirectory() + File.separator + c.getResources().getString(R.string.app_name) + File.separator);
		
		if(!dir.exists())
	    {
	    	dir.mkdir();
	    }
	    
	    // The trailing separator lets callers append a file name directly, e.g. ".../AppName/" +
	    // "a.jpg".
	    return dir.getPath() + File.separator;
	}

	public static String getSubDir(Context c,String subDir)
	{
		// The subfolder sits inside the app folder and is named app name + space + subDir, so
		// "Images" gives ".../AppName/AppName Images/".
		File dir = new File(getAppDir(c) + c.getResources().getString(R.string.app_name) + " " + subDir);
		if(!dir.exists())
		{
			dir.mkdir();
		}
		
  		return dir.getPath()+File.separator;
	}
	
	// Builds a stable device identifier from the Android ID and the telephony device ID
	public static String getDeviceUuid(Context c)
	{
		final TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice,androidId;
		// The "" + prefix turns a null result into the text "null", so hashCode below cannot
		// throw.
		tmDevice = "" + telephonyManager.getDeviceId();
		androidId = "" +  Settings.Secure.getString(c.getContentResolver(),Settings.Secure.ANDROID_ID);
		
		// The high 64 bits come from the Android ID hash (an int widened with its sign) and the
		// low 64 bits from the device hash shifted left 32, so their lower 32 bits are zero.
		UUID uuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32));
		return uuid.toString();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();		
		BitmapAjaxCallback.clearCache();
		Log.d(logTag, "Low Memory");
	}
}
