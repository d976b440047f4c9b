/*
 * Shows a sequence of list adapters as one list, in the order they were added. Each position is
 * mapped to its child adapter by walking the adapters in order and subtracting each one's count
 * until the position falls inside one. The row's view type is the index of the adapter that owns
 * it, so ListView hands a recycled view back only to the adapter that made it.
 */
package com.zenvoto.filehelper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Shows several adapters one after the other in one list, in the order they were added.
 */
class MergeAdapter extends BaseAdapter {

	private final ArrayList<ListAdapter> adapters = new ArrayList<ListAdapter>();

	void addAdapter(ListAdapter adapter) {
		adapters.add(adapter);
	}

	@Override
	public int getCount() {
		int count = 0;
		for (ListAdapter adapter : adapters) {
			count += adapter.getCount();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Example with adapters of 3 and 2 rows: position 4 skips the first (4 - 3 = 1) and
		// returns item 1 of the second; any position past the total gives null.
		for (ListAdapter adapter : adapters) {
			if (position < adapter.getCount()) {
				return adapter.getItem(position);
			}
			position -= adapter.getCount();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Kept at 1 or more, because ListView refuses a view type count below 1, which would
		// happen with no adapters added.
		return Math.max(1, adapters.size());
	}

	@Override
	public int getItemViewType(int position) {
		for (int i = 0; i < adapters.size(); i++) {
			if (position < adapters.get(i).getCount()) {
				return i;
			}
			position -= adapters.get(i).getCount();
		}
		// Positions past the end get the ignore type, so ListView never recycles their views.
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (ListAdapter adapter : adapters) {
			if (position < adapter.getCount()) {
				return adapter.getView(position, convertView, parent);
			}
			position -= adapter.getCount();
		}
		return null;
	}
}
