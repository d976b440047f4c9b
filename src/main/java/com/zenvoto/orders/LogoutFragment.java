/*
 * Shows a settings screen with one checkbox that controls whether product prices are displayed,
 * stored as a boolean in the app's shared preferences. The checkbox starts from the stored value,
 * or false when none is stored. PriceSettingListener writes each change back through one editor
 * created here. The help menu item only shows a toast.
 */
package com.zenvoto.orders;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.koops.rmeng.customer.R;
import com.zenvoto.config.BaseApplication;
import com.zenvoto.help.HelpPdfManager;

	public class LogoutFragment extends SherlockFragment
	{
		Context context;
		CheckBox productPriceCheckBox;

		@Override
		public void onActivityCreated(
				Bundle savedInstanceState) 
		{
			super.onActivityCreated(savedInstanceState);
			// Required so that the help item from onCreateOptionsMenu is shown and routed to
			// onOptionsItemSelected.
			setHasOptionsMenu(true);
		}
		
		@Override
		public void onCreateOptionsMenu(	com.actionbarsherlock.view.Menu menu,com.actionbarsherlock.view.MenuInflater inflater) 
		{
			getSherlockActivity().getSupportMenuInflater().inflate(R.menu.menu_help_common, menu);
		}
		
		
		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) 
		{
			context = getSherlockActivity().getApplicationContext();
			
			View layout = inflater.inflate(R.layout.frag_settings, container, false);
		
			// One editor is made per view and handed to the listener, which reuses it for every
			// toggle.
			SharedPreferences.Editor priceSettingEditor = context.getSharedPreferences(BaseApplication.dataKey, Context.MODE_APPEND).edit();			
		
			productPriceCheckBox = (CheckBox)layout.findViewById(R.id.checkBoxProductPriceSetting);
		
			// The stored value is applied before the listener is attached, so setting the initial
			// state does not cause a write.
			productPriceCheckBox.setChecked(context.getSharedPreferences(BaseApplication.dataKey, Context.MODE_APPEND).getBoolean(BaseApplication.priceDisplayKey, false));
			
			productPriceCheckBox.setOnCheckedChangeListener(new PriceSettingListener(this,priceSettingEditor));
						
			ActionBar actionBar = getSherlockActivity().getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			actionBar.setTitle("Settings");
						
			return layout;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) 
		{
			switch (item.getItemId()) 
			{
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
		}
	}
