/*
 * Accepts only directories when a folder is listed; accept never reads the stored activity.
 */
package com.zenvoto.filehelper;

import java.io.File;
import java.io.FileFilter;

class DirectoryFilter implements FileFilter{
	final FileSelectionActivity activity;
	
	DirectoryFilter(FileSelectionActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public boolean accept(File file) {
		return file.isDirectory();
	}
}
