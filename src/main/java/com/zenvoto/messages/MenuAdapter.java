/*
 * Reuses a recycled row when one is passed, or else inflates the given layout. It fills that row
 * from the item and the icon at the same index.
 */
package com.zenvoto.messages;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koops.rmeng.customer.R;

/**
 * The slide menu's rows: each item with its icon, the selected one highlighted (-1 for none).
 */
public class MenuAdapter extends ArrayAdapter<String> {

	private final Activity activity;
	private final int layout;
	/**
	 * Indexed by row position, so it needs at least as many entries as there are items.
	 */
	private final TypedArray icons;
	private final int selected;

	public MenuAdapter(Activity activity, int layout, String[] items, TypedArray icons, int selected) {
		super(activity, layout, items);
		this.activity = activity;
		this.layout = layout;
		this.icons = icons;
		this.selected = selected;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(layout, parent, false);
		((ImageView) row.findViewById(R.id.menuIcon)).setImageDrawable(icons.getDrawable(position));
		((TextView) row.findViewById(R.id.menuTitle)).setText(getItem(position));
		// Set on every bind, not only on the selected row, because a recycled row may still carry
		// the gray of the position it showed before.
		row.setBackgroundColor(position == selected ? Color.LTGRAY : Color.TRANSPARENT);
		return row;
	}
}
