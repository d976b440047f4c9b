package com.zenvoto.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.app.SherlockFragment;

class OrderDetailsPagerAdapter extends android.support.v4.app.x {
	final OrderDisplayAllDetailsActivity activity;

	public OrderDetailsPagerAdapter(OrderDisplayAllDetailsActivity a,
			FragmentManager fm) {
		super(fm);
		activity = a;
	}

	@Override
	public int b() {
		return activity.tabTitles.length;
	}

	@Override
	public Fragment a(int pos) {
		return getFragmentAt(pos);
	}

	public SherlockFragment getFragmentAt(int pos) {
		switch (pos) {
		case 0:
			return activity.firstFragment;
		case 1:
			return activity.secondFragment;
		case 2:
			return activity.thirdFragment;
		default:
			return null;
		}
	}
}
