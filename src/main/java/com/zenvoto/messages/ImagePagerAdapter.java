/*
 * Gives a ViewPager one centred ImageView per item, made when the pager asks for a page and
 * removed from the container when the pager drops it. The view itself is the page's key object,
 * which isViewFromObject checks by identity. Each image is loaded by ImageLoader from the item's
 * image url, with no_image as the placeholder.
 */
package com.zenvoto.messages;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.imageloader.ImageLoader;
import com.koops.rmeng.customer.R;
import com.zenvoto.model.OrderRecord;

import java.util.ArrayList;

/**
 * One full-size product image a page. The image url is the record's customer name, as
 * SelectProductActivity fills it.
 */
public class ImagePagerAdapter extends PagerAdapter {

	private final Activity activity;
	/**
	 * A raw list: every element must be an OrderRecord, or instantiateItem fails with a
	 * ClassCastException.
	 */
	private final ArrayList items;
	private final ImageLoader imageLoader;

	public ImagePagerAdapter(Activity activity, ArrayList items) {
		this.activity = activity;
		this.items = items;
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageLoader.displayImage(((OrderRecord) items.get(position)).getImageUrl(), imageView, R.drawable.no_image);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
