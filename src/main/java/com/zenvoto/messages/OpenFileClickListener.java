/*
 * Opens a downloaded news attachment when its icon is clicked, looking for the file in the same
 * folder NewsCursorAdapter checks for that extension and handing it to FileHelper.openFile.
 */
package com.zenvoto.messages;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.koops.rmeng.customer.R;
import com.zenvoto.config.BaseApplication;
import com.zenvoto.filehelper.FileHelper;

import java.io.File;
import java.io.IOException;

class OpenFileClickListener implements View.OnClickListener {
	
	final NewsCursorAdapter adapter;
	private final Context context;
	
	OpenFileClickListener(NewsCursorAdapter adapter, Context context) {
		this.adapter = adapter;
		this.context = context;
	}

	@Override
	public void onClick(View v)
	{
		AttachmentViewHolder holder = (AttachmentViewHolder) v.getTag();
		// The name keeps its leading slash, so a url ending in "/report.pdf" yields "/report.pdf"
		// and joins directly to a folder path.
		String nameStr = holder.url.substring(holder.url.lastIndexOf("/"));
		// Extensions matched by no branch below keep this app-folder path.
		File downloadedFile = new File(adapter.downloadDir + nameStr);
		
		String extn = FileHelper.getFileExtension(holder.url);
		// Each extension group maps to one subfolder: documents, video, audio, compressed or
		// images.
		if (extn.equals("pdf") || extn.equals("doc") || extn.equals("docx") || extn.equals("xls")
				|| extn.equals("xlsx") || extn.equals("csv") || extn.equals("ppt") || extn.equals("pptx") || extn.equals("txt"))
		{
			// Folder names come from the context passed in for documents and video, and from the
			// adapter's activity for the other groups.
			downloadedFile = new File(BaseApplication.getSubDir(adapter.activity, context.getResources().getString(R.string.folder_documents)) + nameStr);
		}
		else if (extn.equals("mp4") || extn.equals("avi") || extn.equals("3gp"))
		{
			downloadedFile = new File(BaseApplication.getSubDir(adapter.activity, context.getResources().getString(R.string.folder_video)) + nameStr);
		}
		else if (extn.equals("mp3"))
		{
			downloadedFile = new File(BaseApplication.getSubDir(adapter.activity, adapter.activity.getResources().getString(R.string.folder_audio)) + nameStr);
		}
		else if (extn.equals("zip") || extn.equals("rar"))
		{
			downloadedFile = new File(BaseApplication.getSubDir(adapter.activity, adapter.activity.getResources().getString(R.string.folder_compressed)) + nameStr);
		}
		else if (extn.equals("jpg") || extn.equals("jpeg") || extn.equals("png") || extn.equals("gif"))
		{
			downloadedFile = new File(BaseApplication.getSubDir(adapter.activity, adapter.activity.getResources().getString(R.string.folder_images)) + nameStr);
		}
		
		// No app able to handle the file type gives its own toast; an IOException or any other
		// exception gives the same generic one.
		try{
			// the adapter's context is the activity it was created with
			FileHelper.openFile(adapter.activity, downloadedFile);
		}
		catch (ActivityNotFoundException e) {
			Toast.makeText(adapter.activity, "No Application found to open your file.", Toast.LENGTH_LONG).show();
		}
		catch (IOException e) {
			Toast.makeText(adapter.activity, "Something going wrong", Toast.LENGTH_LONG).show();
		}
		catch (Exception e) {
			Toast.makeText(adapter.activity, "Something going wrong", Toast.LENGTH_LONG).show();
		} 
	}
}
