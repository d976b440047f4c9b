/*
 * Builds and shows simple alert dialogs. One is a single-button notice. The other is a yes/no
 * prompt whose Yes opens Wi-Fi or location settings through WifiLocationSettingsListener and whose
 * No cancels through CancelOnClickListener.
 */
package com.zenvoto.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.koops.rmeng.customer.R;

public class DialogHelper {

	@SuppressWarnings("deprecation")
	public static void showAlert(Context context, String title, String msg, boolean success) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		// Only a success alert gets an icon; a failure alert shows none.
		if(success)
			alertDialog.setIcon((success) ? R.drawable.success :R.drawable.fail);
		alertDialog.setButton("OK", new DismissOnClickListener());
		alertDialog.show();
	}
	
	public static void showConnectionDialog(Context context,
			String dialogTitle, String dialogMessage, boolean isWifi) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

		alertDialog.setTitle(dialogTitle);
		alertDialog.setMessage(dialogMessage);
		// isWifi chooses both this icon and the settings screen the Yes button opens.
		alertDialog.setIcon((isWifi) ? R.drawable.ic_device_access_network_wifi
				: R.drawable.ic_device_access_location_off);
		alertDialog.setPositiveButton("Yes", new WifiLocationSettingsListener(
				isWifi, context));
		alertDialog.setNegativeButton("No", new CancelOnClickListener());
		alertDialog.show();
	}
}
