package com.zenvoto.messages;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.koops.rmeng.customer.R;

/**
 * Views of one attachment of a message row, looked up once, plus the attachment's url, name, path,
 * id and status, which callers fill in.
 */
class MessageViewHolder
{
	int status;
	String url;
	boolean selected=false;
	ImageView image, downloadButton, uploadIcon, cancelButton;
	
	ProgressBar progressBar;
	TextView attachmentText;
	String fileName;
	String filePath;
	
	int attachmentId;

	/**
	 * v must contain all six ids; findViewById returns null for any it lacks.
	 */
	public MessageViewHolder(View v)
	{
		image = (ImageView) v.findViewById(R.id.msgImage);
		downloadButton = (ImageView) v.findViewById(R.id.msgImageDownload);
		uploadIcon = (ImageView) v.findViewById(R.id.msgImageUpload);
		cancelButton = (ImageView) v.findViewById(R.id.msgImageDownloadCancel);
		progressBar = (ProgressBar) v.findViewById(R.id.msgProgressBar);
		attachmentText = (TextView) v.findViewById(R.id.msgAttachment);
	}
}
