package com.zenvoto.filehelper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * File names, copies and moves for attachments, and opening a file in another app.
 */
public class FileHelper {

	/** The types that can be sent and received as attachments. */
	static final List<String> supportedExtensions = Arrays.asList("pdf", "doc", "docx", "xls", "xlsx", "csv",
			"ppt", "pptx", "txt", "zip", "rar", "mp4", "avi", "3gp", "mp3", "jpg", "jpeg", "gif", "png");

	/**
	 * The lower-case extension of the last part of a path or url, or null when it has none.
	 */
	public static String getExtension(String path) {
		String name = path.substring(path.lastIndexOf("/") + 1);
		int dot = name.lastIndexOf(".");
		return dot < 0 ? null : name.substring(dot + 1).toLowerCase();
	}

	/**
	 * As getExtension, but "" when there is none.
	 */
	public static String getFileExtension(String path) {
		String extension = getExtension(path);
		return extension == null ? "" : extension;
	}

	/**
	 * Takes an extension or a whole path.
	 */
	public static boolean isSupportedExtension(String pathOrExtension) {
		String extension = getExtension(pathOrExtension);
		return supportedExtensions.contains(extension == null ? pathOrExtension.toLowerCase() : extension);
	}

	/**
	 * Returns false when the copy failed; the partly written target is removed.
	 */
	public static boolean copyFile(File source, File target) {
		try {
			InputStream in = new FileInputStream(source);
			OutputStream out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			for (int count; (count = in.read(buffer)) > 0;) {
				out.write(buffer, 0, count);
			}
			in.close();
			out.close();
			return true;
		} catch (IOException e) {
			target.delete();
			return false;
		}
	}

	public static void moveFile(File source, File target) throws IOException {
		if (!source.renameTo(target)) {
			throw new IOException("Can't move " + source + " to " + target);
		}
	}

	/**
	 * Shows the file in an app that views its type.
	 */
	public static void openFile(Activity activity, File file) throws IOException {
		if (!file.exists()) {
			throw new FileNotFoundException(file.getPath());
		}
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(file.getName()));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		activity.startActivity(intent);
	}
}
