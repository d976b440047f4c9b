/*
 * Holds the views of one attachment row: image, download and cancel icons, progress bar and
 * caption. They are looked up once from the base view. It also holds the attachment's file name
 * and URL, which callers assign after construction.
 */
package com.zenvoto.messages;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.koops.rmeng.customer.R;

class AttachmentViewHolder {
	
	ImageView image;
	ImageView downloadImage;
	ImageView cancelImage;	
	ProgressBar progressBar;
	
	TextView attachmentText;
	
	/**
	 * Null until a caller sets them; NewsAttachmentDownloadTask copies fileName and reads url from
	 * here.
	 */
	String fileName;
	String url;
	
	public AttachmentViewHolder(View base) {
		 image = (ImageView) base.findViewById(R.id.newsImage);
		 downloadImage = (ImageView) base.findViewById(R.id.newsImageDownload);
		 cancelImage = (ImageView) base.findViewById(R.id.newsImageDownloadCancel);
		 progressBar = (ProgressBar) base.findViewById(R.id.newsProgressBar);
		 
		 attachmentText = (TextView) base.findViewById(R.id.newsAttachment);
		
	}

}
