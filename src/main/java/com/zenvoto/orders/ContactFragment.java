/*
 * Shows company details on a contact screen. They come from the first row of the local company
 * table, or from built-in text when that table gives no row. The database is opened and closed
 * within onCreateView, because every value is copied into string fields before the cursor is
 * closed. The logo is loaded from its stored URL into the logo view through the AQuery library. A
 * tap on the developer text is handed to DeveloperLinkClickListener.
 */
package com.zenvoto.orders;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.koops.rmeng.customer.R;
import com.zenvoto.config.BaseApplication;
import com.zenvoto.database.LocalDatabase;
import com.zenvoto.help.HelpPdfManager;

	public class ContactFragment extends SherlockFragment
	{		
		Context context;
		LocalDatabase dbHelper;
		com.androidquery.AQuery imageLoader;
		ImageView logoView;
		TextView nameView,fullNameView,addressView;
		/**
		 * Start as empty strings, so a missing row or a null column still leaves non-null text for
		 * setText.
		 */
		String companyName="", companyFullName = "", companyAddress= "", logoUrl="";
		
			
		@Override
		public void onActivityCreated(Bundle savedInstanceState) 
		{
			
			super.onActivityCreated(savedInstanceState);	    
			setHasOptionsMenu(true);
		}
		
		
		@Override
		public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu,
				com.actionbarsherlock.view.MenuInflater inflater) 
		{
			getSherlockActivity().getSupportMenuInflater().inflate(R.menu.menu_help_common, menu);
		}
	    
		@Override
		public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) 
		{	
			context = getActivity().getApplicationContext();
			dbHelper = new LocalDatabase(context);
			
			View view = inflater.inflate(R.layout.activity_company_info, container,false);
		
			logoView = (ImageView)view.findViewById(R.id.infoCompanyLogo);
			nameView = (TextView)view.findViewById(R.id.infoCompanyName);
			fullNameView = (TextView)view.findViewById(R.id.infoCompanyFullName);
			addressView = (TextView)view.findViewById(R.id.infoCompanyAddress);
			
			dbHelper.open();
		
			Cursor companyCursor = dbHelper.getCompanies();
						
			// On a fresh cursor, moveToNext moves to the first row, so only one company is shown;
			// an empty result returns false and falls through to the built-in text.
			if(companyCursor!=null && companyCursor.moveToNext())
			{
				// Each column index is looked up by name; a name missing from the result gives
				// index -1, which the cursor cannot read, so these columns must be present in what
				// getCompanies returns.
				companyName = companyCursor.isNull(companyCursor.getColumnIndex(LocalDatabase.companyNameColumn))?"":companyCursor.getString(companyCursor.getColumnIndex(LocalDatabase.companyNameColumn));
				companyAddress = companyCursor.isNull(companyCursor.getColumnIndex(LocalDatabase.companyAddressColumn))?"":companyCursor.getString(companyCursor.getColumnIndex(LocalDatabase.companyAddressColumn));
				companyFullName = companyCursor.isNull(companyCursor.getColumnIndex(LocalDatabase.companyAddressColumn))?"":companyCursor.getString(companyCursor.getColumnIndex(LocalDatabase.companyAddressColumn));
				logoUrl = companyCursor.isNull(companyCursor.getColumnIndex(LocalDatabase.companyLogoColumn))?"":companyCursor.getString(companyCursor.getColumnIndex(LocalDatabase.companyLogoColumn));
				
				companyCursor.close();
			
				// With a stored company the address line is shown and the full-name line is
				// hidden, so companyFullName is not displayed in this branch.
				fullNameView.setVisibility(View.GONE);
				addressView.setVisibility(View.VISIBLE);
			}
			else
			{
				// Closed here too, because a non-null cursor with no rows still holds resources.
				if(companyCursor!=null)
					companyCursor.close();
				companyName = "KOOPS";
				companyFullName = "Examplesoft \n Online Order Processing \nSystem";
						
				fullNameView.setText(companyFullName);
			
				fullNameView.setVisibility(View.VISIBLE);
				addressView.setVisibility(View.GONE);
			}
			
			Log.d(BaseApplication.logTag,"Logo URL: "+logoUrl);
				
			// These AQuery limits are static, so they apply to every AQuery use in the process: at
			// most 8 network fetches at once and 50 entries in each bitmap cache.
			com.androidquery.callback.AjaxCallback.setNetworkLimit(8);
			com.androidquery.callback.BitmapAjaxCallback.setIconCacheLimit(50);
			com.androidquery.callback.BitmapAjaxCallback.setCacheLimit(50);
				
			imageLoader = new com.androidquery.AQuery(getActivity());
			// Caches the logo in memory and on file, fades it in, and falls back to the bundled
			// logo drawable.
			imageLoader.id(logoView).image(logoUrl, true, true, 0, R.drawable.kevalam_main_logo, null, com.androidquery.AQuery.FADE_IN);
					
			nameView.setText(companyName);
			addressView.setText(companyAddress);

			view.findViewById(R.id.textViewKevalamSoftware).setOnClickListener(new DeveloperLinkClickListener(this));
						
			ActionBar actionBar = getSherlockActivity().getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setTitle(R.string.title_contact_us);
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				
			// The database can be closed before returning because all company data has already
			// been copied; the isOpen check skips closing it twice.
			if(dbHelper!=null && dbHelper.database.isOpen())
				dbHelper.close();
			
		    return view;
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
	}
