package com.zenvoto.orders;

import android.support.v4.view.bn;

	class ReportPageChangeListener implements bn
	{
		final HistoryFragment owner;
		
		ReportPageChangeListener(HistoryFragment owner)
		{
			this.owner = owner;
		}
		
		@Override
		public void b(int state) 
		{
			
		}
	
		@Override
		public void a(int position, float offset, int offsetPixels) 
		{
			
		}
	
		@Override
		public void a(int position) 
		{
			owner.actionBar.setSelectedNavigationItem(position);
		}
	}
