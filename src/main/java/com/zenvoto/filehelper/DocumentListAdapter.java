/*
 * Turns an array of document names into list rows, each built from the list_single layout with its
 * label and the one icon given to the constructor.
 */
package com.zenvoto.filehelper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koops.rmeng.customer.R;

public class DocumentListAdapter extends ArrayAdapter {
	private final Activity activity;
	private final String[] labels;
	private final Integer icon;
	
	public DocumentListAdapter(Activity activity,String[] labels,Integer icon) {
		super(activity, R.layout.list_single, labels);
		this.activity = activity;
		this.labels = labels;
		this.icon = icon;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		LayoutInflater inflator = activity.getLayoutInflater();
		// A new row is inflated on every call, and the recycled view argument is not reused.
		View rowView= inflator.inflate(R.layout.list_single, null, true);
		
		TextView txtlabel = (TextView) rowView.findViewById(R.id.txt);
		ImageView imgView = (ImageView) rowView.findViewById(R.id.img);
		
		// pos indexes labels directly, so it must be below labels.length; that matches getCount
		// because the same array goes to the super constructor.
		txtlabel.setText(labels[pos]);
		imgView.setImageResource(icon);
		
		return rowView;
	}
}
