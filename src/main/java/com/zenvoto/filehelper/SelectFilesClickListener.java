/*
 * Hands the OK button's tap to the activity's confirmSelection, which checks the total size and
 * returns the chosen paths.
 */
package com.zenvoto.filehelper;

import android.view.View;

class SelectFilesClickListener implements View.OnClickListener {
	final FileSelectionActivity activity;

	SelectFilesClickListener(FileSelectionActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.confirmSelection();
	}

}
