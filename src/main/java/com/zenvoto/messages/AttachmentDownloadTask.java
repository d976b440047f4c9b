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

/**
 * Downloads holder.url into host.tempFolder, then moves the file into a subfolder of the app
 * directory chosen by its extension. The result is "downloaded", "cancelled", or null if any step
 * throws.
 */
class AttachmentDownloadTask extends AsyncTask<Void, Void, String>
{

	String fileName;
	String downloadPath;
	MessageViewHolder holder;
	final MessageAdapter host;

	public AttachmentDownloadTask(MessageAdapter host, MessageViewHolder holder)
	{
		this.host = host;
		this.holder = holder;
		fileName = this.holder.fileName;
	}

	@Override
	protected String doInBackground(Void... params)
	{
		int count;
		try
		{
			URL url = new URL(holder.url);
			URLConnection connection = url.openConnection();
			connection.connect();

			// input stream to read file
			InputStream input = new BufferedInputStream(url.openStream());

			// Keeps the leading slash, so it can be appended straight to a folder path. For
			// example, ".../files/a.pdf" gives "/a.pdf".
			String urlFileName = holder.url.substring(holder.url.lastIndexOf("/"));
			// Output stream to write file
			downloadPath = host.tempFolder + urlFileName;
			OutputStream output = new FileOutputStream(downloadPath);
			// The file is copied in chunks of up to 4096 bytes.
			byte data[] = new byte[1024 * 4];
			long total = 0;

			// The existence check runs before each chunk is written, so a cancel stops the copy
			// within one chunk.
			while ((count = input.read(data)) != -1)
			{
				// The temporary file is deleted when the user cancels the download
				if (!(new File(downloadPath).exists()))
				{
					// Flush output
					output.flush();

					// Closing streams
					output.close();
					input.close();
					return "cancelled";
				}
				total += count;
				// writing data to file
				output.write(data, 0, count);
			}

			// Flush output
			output.flush();

			// Closing streams
			output.close();
			input.close();

			// If the extension matches none of the lists below, the file goes into the app
			// directory itself.
			String outputPath = BaseApplication.getAppDir(host.activity);
			String fileExtension = FileHelper.getFileExtension(holder.url);

			if (fileExtension.equals("pdf") || fileExtension.equals("doc") || fileExtension.equals("docx") || fileExtension.equals("xls") || fileExtension.equals("xlsx") || fileExtension.equals("csv") || fileExtension.equals("ppt") || fileExtension.equals("pptx") || fileExtension.equals("txt"))
			{
				outputPath = BaseApplication.getSubDir(host.activity, host.activity.getResources().getString(R.string.folder_documents)) + urlFileName;
			}
			else if (fileExtension.equals("mp4") || fileExtension.equals("avi") || fileExtension.equals("3gp"))
			{
				outputPath = BaseApplication.getSubDir(host.activity, host.activity.getResources().getString(R.string.folder_video)) + urlFileName;
			}
			else if (fileExtension.equals("mp3"))
			{
				outputPath = BaseApplication.getSubDir(host.activity, host.activity.getResources().getString(R.string.folder_audio)) + urlFileName;
			}
			else if (fileExtension.equals("zip") || fileExtension.equals("rar"))
			{
				outputPath = BaseApplication.getSubDir(host.activity, host.activity.getResources().getString(R.string.folder_compressed)) + urlFileName;
			}
			else if (fileExtension.equals("jpg") || fileExtension.equals("jpeg") || fileExtension.equals("png") || fileExtension.equals("gif"))
			{
				outputPath = BaseApplication.getSubDir(host.activity, host.activity.getResources().getString(R.string.folder_images)) + urlFileName;
			}

			File srcFile = new File(downloadPath);
			File dstFile = new File(outputPath);

			// The move runs only after both streams are closed, so the whole file is moved.
			FileHelper.moveFile(srcFile, dstFile);
			return "downloaded";
		}
		catch (Exception e)
		{
			// Any failure, including one in the move, ends in null, which onPostExecute
			// reports as a failed download.
			Log.e(BaseApplication.logTag, "Error : " + e.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * Runs on the UI thread. Null shows a toast, deletes the partial file in tempFolder and shows the
	 * download button again. "downloaded" hides the controls. Anything else only logs.
	 */
	@Override
	protected void onPostExecute(String result)
	{
		if (result == null)
		{
			Toast.makeText(host.activity, "Download failed", Toast.LENGTH_LONG).show();
			File downloadedFile = new File(host.tempFolder + "/" + holder.url.substring(holder.url.lastIndexOf("/") + 1));
			downloadedFile.delete();
			holder.downloadButton.setVisibility(View.VISIBLE);
		}
		else if (result.equals("downloaded"))
		{
			host.activity.runOnUiThread(new DownloadDoneRunnable(this));
		}
		else
		{
			Log.i(BaseApplication.logTag, "Download cancelled.....");
		}
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// The temp file marks the download as running from here on, so a bind meanwhile starts no
		// second one.
		try
		{
			new File(host.tempFolder + "/" + holder.url.substring(holder.url.lastIndexOf("/") + 1)).createNewFile();
		}
		catch (IOException e)
		{
			// doInBackground then fails to write it too, and reports the failure.
		}

		// While the download runs, the download button is hidden and the progress bar and cancel
		// button are shown.
		holder.downloadButton.setVisibility(View.GONE);
		holder.progressBar.setVisibility(View.VISIBLE);
		holder.cancelButton.setVisibility(View.VISIBLE);
	}

}
