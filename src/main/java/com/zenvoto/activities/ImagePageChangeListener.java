/*
 * Keeps FullScreenImagePreviewActivity in step with its pager: on each page selection it retitles
 * the action bar and records the selected position.
 */
package com.zenvoto.activities;

import android.support.v4.view.ViewPager;

import com.zenvoto.model.OrderRecord;

class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

    final FullScreenImagePreviewActivity activity;

    ImagePageChangeListener(FullScreenImagePreviewActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onPageScrollStateChanged(int arg0) {
    }


    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }


    @Override
    public void onPageSelected(int pos) {

        // Assumes items holds OrderRecord entries indexed the same way as the pager pages.
        activity.actionBar.setTitle(((OrderRecord) activity.items.get(pos)).getProductName());

        activity.currentPosition = pos;
        // Rebuilds the options menu after currentPosition is updated, so the rebuilt menu sees the
        // new page.
        activity.invalidateOptionsMenu();

    }
}
