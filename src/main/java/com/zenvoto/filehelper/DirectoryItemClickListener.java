/*
 * Opens the tapped folder in the file browser. A row index below the folder count picks that
 * directory and reloads the list; if loading throws, the previous folder is restored and loaded
 * again. Taps on document rows change nothing here.
 */
package com.zenvoto.filehelper;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

class DirectoryItemClickListener implements AdapterView.OnItemClickListener {
	final FileSelectionActivity activity;

	DirectoryItemClickListener(FileSelectionActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int pos,long id) {
    	File oldDir = activity.currentDir;
		try{
			if (pos < activity.directories.size()){
				activity.currentDir = (File) activity.directories.get(pos);
				activity.loadDirectory();	
		    }
		}catch(Throwable th){
			activity.currentDir = oldDir;
			activity.loadDirectory();	
		}
	}
}
