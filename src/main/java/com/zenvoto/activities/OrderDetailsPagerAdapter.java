/*
 * Serves the three fragments kept on OrderDisplayAllDetailsActivity to the pager by position, and
 * takes the page count from the activity's tab titles.
 */
package com.zenvoto.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.app.SherlockFragment;

class OrderDetailsPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
	final OrderDisplayAllDetailsActivity activity;

	public OrderDetailsPagerAdapter(OrderDisplayAllDetailsActivity a,
			FragmentManager fm) {
		super(fm);
		activity = a;
	}

	@Override
	public int getCount() {
		return activity.tabTitles.length;
	}

	@Override
	public Fragment getItem(int pos) {
		return getFragmentAt(pos);
	}

	public SherlockFragment getFragmentAt(int pos) {
		switch (pos) {
		case 0:
			return activity.detailsFragment;
		case 1:
			return activity.dispatchFragment;
		case 2:
			return activity.messageFragment;
		// Positions past 2 get null; only three fragments are mapped.
		default:
			return null;
		}
	}
}
