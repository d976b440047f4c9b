/*
 * Handles Yes in the offline dialog by opening the system Wi-Fi settings through the fragment
 * behind the parent click listener, whichever button index is passed.
 */
package com.zenvoto.orders;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

	class WifiSettingsClickListener implements DialogInterface.OnClickListener
	{
		final ChangePasswordClickListener parent;

		WifiSettingsClickListener(ChangePasswordClickListener parent)
		{
			this.parent = parent;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			parent.fragment.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
		}
	}
