/*
 * Keeps the action-bar tab in step with swipes by selecting the tab at the newly selected page's
 * position; scroll events are ignored.
 */
package com.zenvoto.orders;

import android.support.v4.view.ViewPager;

	class ReportPageChangeListener implements ViewPager.OnPageChangeListener
	{
		final HistoryFragment owner;
		
		ReportPageChangeListener(HistoryFragment owner)
		{
			this.owner = owner;
		}
		
		@Override
		public void onPageScrollStateChanged(int state) 
		{
			
		}
	
		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) 
		{
			
		}
	
		@Override
		public void onPageSelected(int position) 
		{
			owner.actionBar.setSelectedNavigationItem(position);
		}
	}
