/*
 * Dialog button handler that opens the system Wi-Fi settings when built with isWifi true, and the
 * location source settings otherwise.
 */
package com.zenvoto.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class WifiLocationSettingsListener implements
		DialogInterface.OnClickListener {

	private final boolean isWifi;
	private final Context context;

	WifiLocationSettingsListener(boolean isWifi, Context context) {
		this.isWifi = isWifi;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String action = (this.isWifi) ? Settings.ACTION_WIFI_SETTINGS
				: Settings.ACTION_LOCATION_SOURCE_SETTINGS;
		Intent intent = new Intent(action);
		// Starts the screen from the Context captured at construction, not from the dialog.
		context.startActivity(intent);
	}

}
