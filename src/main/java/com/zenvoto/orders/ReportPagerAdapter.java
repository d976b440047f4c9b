/*
 * Supplies the report pager with HistoryFragment's three page fragments and takes its page count
 * from tabTitles.
 */
package com.zenvoto.orders;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.actionbarsherlock.app.SherlockFragment;

	class ReportPagerAdapter extends FragmentPagerAdapter
	{
	
		final HistoryFragment owner;
		
		ReportPagerAdapter(HistoryFragment owner,FragmentManager fm) 
		{
			super(fm);
			this.owner = owner;
		}
		
		@Override
		public Fragment getItem(int position) 
		{
			return getFragment(position);
		}
	
	
		@Override
		public int getCount() 
		{
			return owner.tabTitles.length;
		}
	
		public SherlockFragment getFragment(int position)
		{
			SherlockFragment fragment = null;
					
			// Positions 0, 1 and 2 map to the last-order, last-three-months and all-orders
			// fragments; any other position returns null, so getCount must not exceed 3.
			switch (position)
			{
				case 0:
					fragment = owner.lastOrderFragment;
					break;
				case 1:
					fragment =owner.last3MonthsFragment;
					break;
				case 2:
					fragment =owner.allOrdersFragment;
					break;
				default:
					break;
			}
			
			return fragment;
		}
	}
