/*
 * Switches every document row of the activity's list between checked and unchecked, with the
 * shared allChecked flag choosing the direction and the button label showing the next action.
 * Folder rows come first and are left alone.
 */
package com.zenvoto.filehelper;

import android.view.View;

class CheckAllClickListener implements View.OnClickListener {
	final FileSelectionActivity activity;

	CheckAllClickListener(FileSelectionActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if(!activity.allChecked){
    		// Starting at directories.size() skips the folder rows: with 3 folders and 5 files,
    		// rows 3 to 7 are changed.
    		for(int i=activity.directories.size(); i<activity.fileList.getCount(); i++){
    			activity.fileList.setItemChecked(i, true);
    		}
    		activity.selectAllButton.setText("Uncheck All");
    		activity.allChecked = true;
    	}else if(activity.allChecked){
    		for(int i=activity.directories.size(); i<activity.fileList.getCount(); i++){
    			activity.fileList.setItemChecked(i, false);
    		}
    		activity.selectAllButton.setText("Check All");
    		activity.allChecked = false;
    	}
	}

}
