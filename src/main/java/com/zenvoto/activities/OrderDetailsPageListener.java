/*
 * Keeps the order details pager and the action bar tabs in step: selecting a page selects the tab
 * with the same index, and when a swipe settles on page 0 or 1 the soft keyboard is hidden.
 */
package com.zenvoto.activities;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.InputMethodManager;

class OrderDetailsPageListener implements ViewPager.OnPageChangeListener {
	final OrderDisplayAllDetailsActivity activity;

	OrderDetailsPageListener(OrderDisplayAllDetailsActivity a) {
		activity = a;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Page 2 is left out, so the keyboard can stay open there.
		if (state == ViewPager.SCROLL_STATE_IDLE
				&& (activity.pager.getCurrentItem() == 0
				|| activity.pager.getCurrentItem() == 1)) {
			InputMethodManager inputManager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			inputManager.hideSoftInputFromWindow(activity.pager.getWindowToken(), 0);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int pos) {
		activity.actionBar.setSelectedNavigationItem(pos);
	}
}
