/*
 * Accepts regular files whose lower-cased path passes FileHelper.isSupportedExtension and whose
 * size is under 30*1024*1024 bytes, the same limit confirmSelection applies to the total.
 */
package com.zenvoto.filehelper;

import java.io.File;
import java.io.FileFilter;

class SmallDocumentFilter implements FileFilter{
	final FileSelectionActivity activity;
	
	SmallDocumentFilter(FileSelectionActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public boolean accept(File file) {
		String filepath = file.getAbsolutePath().toLowerCase();
		// isFile is tested first, so directories never reach the extension check.
		return (file.isFile() && FileHelper.isSupportedExtension(filepath) && file.length()<(30*1024*1024));
	}
}
