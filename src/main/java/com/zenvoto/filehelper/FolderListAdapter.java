/*
 * Turns an array of folder names into list rows, each built from the list_single_only layout with
 * its name and the one icon given to the constructor.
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

public class FolderListAdapter extends ArrayAdapter {
	private final Activity activity;
	private final String[] labels;
	private final Integer icon;

	public FolderListAdapter(Activity activity,String[] labels,Integer icon) {
		super(activity, R.layout.list_single_only, labels);
		this.activity = activity;
		this.labels = labels;
		this.icon = icon;
	}


	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		LayoutInflater inflator = activity.getLayoutInflater();
		// A new row is inflated on every call, and the recycled view argument is ignored.
		View rowView= inflator.inflate(R.layout.list_single_only, null, true);
		TextView txtlabel = (TextView) rowView.findViewById(R.id.txt);
		ImageView imgView = (ImageView) rowView.findViewById(R.id.img);
		// pos must stay below labels.length, which equals the count the super constructor reports
		// because it receives the same array.
		txtlabel.setText(labels[pos]);
		imgView.setImageResource(icon);
		return rowView;
	}
}
