/*
 * Shows a reports screen that pairs action-bar tabs with a ViewPager of three order-history pages.
 * Tabs and pages share positions 0 to 2, taken from tabTitles. Selecting a tab moves the pager,
 * and ReportPageChangeListener selects the matching tab when the user swipes. ReportPagerAdapter
 * hands the pager the page fragments held in this fragment's fields.
 */
package com.zenvoto.orders;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.koops.rmeng.customer.R;
import com.zenvoto.help.HelpPdfManager;
import com.zenvoto.orders.history.AllOrdersFragment;
import com.zenvoto.orders.history.LastOrderFragment;
import com.zenvoto.orders.history.RecentOrdersFragment;

	@SuppressLint("SimpleDateFormat")
	public class HistoryFragment extends SherlockFragment implements ActionBar.TabListener
	{
		
		ViewPager pager;
			Context context;
			ActionBar actionBar;
			LastOrderFragment lastOrderFragment;
			RecentOrdersFragment last3MonthsFragment;
			AllOrdersFragment allOrdersFragment;
		
		/**
		 * Its length sets both the tab count and ReportPagerAdapter's page count, so it must stay
		 * in step with the adapter's position switch.
		 */
		String[] tabTitles = {"LAST ORDER","LAST 3 MONTHS","ALL"};
	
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
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
		{
				View view = inflater.inflate(R.layout.frag_report_view_pager, container, false);
				
				context = getSherlockActivity().getApplicationContext();

				actionBar = getSherlockActivity().getSupportActionBar();

				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayUseLogoEnabled(true);
				actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
				// The action bar belongs to the activity, so tabs left by an earlier view of this
				// fragment are removed before the new ones are added.
				actionBar.removeAllTabs();
				actionBar.setTitle("Reports");
						
				pager = (ViewPager) view.findViewById(R.id.pager);

				pager.setAdapter(new ReportPagerAdapter(this, getChildFragmentManager()) );

				pager.setOnPageChangeListener(new ReportPageChangeListener(this));

				// pager is assigned before this loop because adding the first tab can select it
				// and call onTabSelected, which uses pager.
				for (String title : tabTitles) 
				{
					actionBar.addTab(actionBar.newTab().setText(title).setTabListener(this));
				}
												
				// ReportPagerAdapter returns these fields, so they must be set before the pager
				// asks for its first page.
				lastOrderFragment = new LastOrderFragment();
				last3MonthsFragment =  new RecentOrdersFragment();
				allOrdersFragment = new AllOrdersFragment(); 
								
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
	
		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) 
		{
				
		}
	
	
		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) 
		{
			// When the tab was selected by a swipe, this sets the pager to the page it is already
			// on, which ends the round trip.
			pager.setCurrentItem(tab.getPosition());
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) 
		{
			
		}
		
	    
}
