/*
 * Downloads one news attachment, then files it in an app folder chosen by its extension.
 * onPreExecute creates an empty file in the adapter's processingDir and switches the row to cancel
 * and progress views. doInBackground streams the URL into that same file and stops with
 * "cancelled" once the file disappears, so deleting it is how a download is stopped. On success it
 * copies the file to the destination folder. onPostExecute then shows a failure toast, hides the
 * row's download views, or just logs the cancellation.
 */
package com.zenvoto.messages;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.koops.rmeng.customer.R;
import com.zenvoto.config.BaseApplication;
import com.zenvoto.filehelper.FileHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

class NewsAttachmentDownloadTask extends AsyncTask<Void, Void, String> {
	final NewsCursorAdapter adapter;
	AttachmentViewHolder attachment;
	String downloadedFilePath;
	String fileName;

	public NewsAttachmentDownloadTask(NewsCursorAdapter adapter,
			AttachmentViewHolder attachment) {
		this.adapter = adapter;
		this.attachment = attachment;
		// Captured at construction for the error log; it is set to null when the download fails.
		this.fileName = attachment.fileName;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before the download starts: it makes the temp file, which marks the
		// download as running, swaps the download icon for the cancel icon and shows progress.
		try {
			// The name is the URL from its last "/" onward, slash included. For example,
			// ".../files/a.pdf" becomes processingDir + "/a.pdf". This same path is rebuilt in
			// doInBackground and onPostExecute.
			new File(adapter.processingDir + attachment.url.substring(attachment.url.lastIndexOf("/"))).createNewFile();
		} catch (IOException e) {
			// doInBackground then fails to write it too, and reports the failure.
		}
		this.attachment.downloadImage.setVisibility(View.GONE);
		this.attachment.cancelImage.setVisibility(View.VISIBLE);
		this.attachment.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected String doInBackground(Void... params) {

		try {

			URL u = new URL(this.attachment.url);
			URLConnection c = u.openConnection();
			c.connect();

			InputStream input = new BufferedInputStream(u.openStream());

			String newFileName = attachment.url.substring(attachment.url
					.lastIndexOf("/"));
			downloadedFilePath = adapter.processingDir + newFileName;

			// Opening the output truncates the marker file made in onPreExecute and writes into
			// it.
			OutputStream output = new FileOutputStream(downloadedFilePath);

			byte data[] = new byte[4096];
			long total = 0;
			int count = 0;

			// Existence is checked after every 4096-byte read, so a cancel takes effect within one
			// chunk. The partial file is not removed here.
			while ((count = input.read(data)) != -1) {
				// stop when the temporary file has been removed
				if (!((new File(downloadedFilePath)).exists())) {
					output.flush();
					output.close();
					input.close();
					return "cancelled";
				}

				total += count;

				output.write(data, 0, count);

			}

			output.flush();
			output.close();
			input.close();

			// An extension not listed below leaves dest as the app directory itself, with no file
			// name appended.
			String dest = BaseApplication.getAppDir(adapter.activity);

			// pick the target folder by file type
			String extension = FileHelper.getFileExtension(attachment.url);

			// These comparisons are case-sensitive, so "PDF" or "Jpg" falls through to the default
			// destination.
			if (extension.equals("pdf")
					|| extension.equals("doc")
					|| extension.equals("docx")
					|| extension.equals("xls")
					|| extension.equals("xlsx")
					|| extension.equals("csv")
					|| extension.equals("ppt")
					|| extension.equals("pptx")
					|| extension.equals("txt")) {

				dest = BaseApplication.getSubDir(
						adapter.activity,
						adapter.activity.getResources().getString(
								R.string.folder_documents))
						+ newFileName;
			} else if (extension.equals("mp4") || extension.equals("avi")
					|| extension.equals("3gp")) {
				// Each branch appends newFileName, which starts with "/", to the subfolder path.
				dest = BaseApplication.getSubDir(
						adapter.activity,
						adapter.activity.getResources().getString(
								R.string.folder_video))
						+ newFileName;
			} else if (extension.equals("mp3")) {
				dest = BaseApplication.getSubDir(
						adapter.activity,
						adapter.activity.getResources().getString(
								R.string.folder_audio))
						+ newFileName;
			} else if (extension.equals("zip") || extension.equals("rar")) {
				dest = BaseApplication.getSubDir(
						adapter.activity,
						adapter.activity.getResources().getString(
								R.string.folder_compressed))
						+ newFileName;
			} else if (extension.equals("jpg") || extension.equals("jpeg")
					|| extension.equals("png") || extension.equals("gif")) {
				dest = BaseApplication.getSubDir(
						adapter.activity,
						adapter.activity.getResources().getString(
								R.string.folder_images))
						+ newFileName;
			}

			// A false return from copyFile is turned into an exception so it takes the same
			// failure path as download errors.
			if (!FileHelper
			.copyFile(new File(downloadedFilePath),
					new File(dest))) {
				throw new IOException("Can't copy " + downloadedFilePath + " to " + dest);
			}

		} catch (Exception e) {
			// Any failure, including one during the final copy, yields null, so onPostExecute shows
			// the failure toast.
			Log.e(BaseApplication.logTag,
					"Error : " + e.getLocalizedMessage() + " : " + fileName);
			fileName = null;
			return null;

		}

		return "downloaded";
	}

	@Override
	protected void onPostExecute(String result) {

		// A null result means failure. The partial file in processingDir is removed and the download icon
		// is shown again.
		if (result == null) {
			Toast.makeText(adapter.activity, "Download failed",
					Toast.LENGTH_LONG).show();
			File f = new File(adapter.processingDir + attachment.url.substring(attachment.url.lastIndexOf("/")));
			f.delete();

			attachment.downloadImage.setVisibility(View.VISIBLE);
		} else if (result.equals("downloaded")) {

			// onPostExecute already runs on the UI thread, so the runnable runs right away.
			adapter.activity.runOnUiThread(new HideDownloadViewsRunnable(this));
		} else {
			// Nothing is reset on cancel; whoever deleted the marker file handles the row's views.
			Log.i(BaseApplication.logTag, "Download cancelled.....");
		}
	}
}
