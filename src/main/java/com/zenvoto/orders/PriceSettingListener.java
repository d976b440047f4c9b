/*
 * Saves the product-price checkbox state under priceDisplayKey each time it changes, committing
 * synchronously on the UI thread through the editor supplied by LogoutFragment.
 */
package com.zenvoto.orders;

import android.content.SharedPreferences;
import android.util.Log;
import android.widget.CompoundButton;

import com.zenvoto.config.BaseApplication;

	class PriceSettingListener implements CompoundButton.OnCheckedChangeListener
	{
		final LogoutFragment fragment;
		private final SharedPreferences.Editor editor;

		PriceSettingListener(LogoutFragment fragment,SharedPreferences.Editor editor)
		{
			this.fragment = fragment;
			this.editor = editor;
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) 
		{
			editor.putBoolean(BaseApplication.priceDisplayKey, isChecked);
			editor.commit();
			
			Log.d(BaseApplication.logTag,"Is Checked : "+isChecked);
		}
	}
