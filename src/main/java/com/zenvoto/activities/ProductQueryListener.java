/*
 * Reruns the product search on every change of the search text, each time starting again from the
 * first page with an emptied product list.
 */
package com.zenvoto.activities;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.actionbarsherlock.widget.SearchView.OnQueryTextListener;

class ProductQueryListener implements OnQueryTextListener {

	final SelectProductActivity activity;

	ProductQueryListener (SelectProductActivity activity) {
		this.activity = activity;
	}

	public boolean onQueryTextChange (final String query) {
		activity.offset = 0;
		activity.products.clear();
		if (TextUtils.isEmpty (query)) {
			activity.searchText = "";
			activity.searchProducts();
		} else {
			// Keeps only letters, digits and spaces; e.g. "ab-c%1" becomes "abc1". If nothing is
			// left, a toast warns and the query box is reset, and the search still runs with the
			// empty text.
			String filteredQuery = query.replaceAll ("[^ a-zA-Z0-9]+", "");

			if (filteredQuery.equals ("")) {
				Toast toast = Toast.makeText (activity.context, "Special Characters not Allowed", Toast.LENGTH_SHORT);
				toast.setGravity (Gravity.TOP, 0, 50);
				toast.show();
				activity.searchView.setQuery ("", true);
			}

			activity.searchText = filteredQuery;
			activity.searchProducts();
		}
		return true;
	}

	public boolean onQueryTextSubmit (String query) {
		// Returning false leaves submit to the SearchView, which sends the search intent this
		// activity handles.
		return false;
	}
}
