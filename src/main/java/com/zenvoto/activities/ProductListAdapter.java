/*
 * Feeds an AdapterView from a list of OrderLine entries, showing each entry's description in one
 * recycled TextView row. The list is kept by reference, not copied, so the activity's edits to it
 * appear once the adapter is notified.
 */
package com.zenvoto.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.koops.rmeng.customer.R;
import com.zenvoto.model.OrderLine;

import java.util.ArrayList;

class ProductListAdapter extends BaseAdapter {

	private final ArrayList items;
	final SelectProductActivity activity;
	ProductListAdapter( SelectProductActivity activity, ArrayList items )
	{
		super();
		this.activity = activity;
		this.items = items;
	}

	public OrderLine getCategoryAt(int position) {
		// Elements are cast to OrderLine only on read, so anything else in the list fails with
		// ClassCastException here or in getView.
		return (OrderLine) items.get(position);
	}
	

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getCategoryAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{

		TextView rowView;
	
		if ( convertView == null )
		{			
			// Inflating against parent with attachToRoot false gives the row the parent's layout
			// params and leaves attaching it to the list view.
			rowView = (TextView) activity.getLayoutInflater().inflate(R.layout.textview_for_listview, parent, false);
		}
		else
		{
			rowView = (TextView) convertView;
		}
		
		rowView.setText(((OrderLine)items.get(position)).getDescription());
		return rowView;

	}
	
}
