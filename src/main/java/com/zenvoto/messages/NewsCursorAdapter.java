/*
 * Fills news rows from a cursor: newView inflates a row and tags it with a NewsViewHolder, and
 * bindView sets the sender, title, date and HTML body, then rebuilds the row's attachment list
 * from the database. For each attachment with a supported extension it picks an icon and the
 * folder a finished file belongs in, then shows the download, cancel or progress views according
 * to whether that file or a temp file in processingDir exists. A missing file starts a download at
 * once when online. The click listeners read activity, downloadDir and processingDir from this
 * adapter.
 */
package com.zenvoto.messages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.koops.rmeng.customer.R;
import com.zenvoto.config.BaseApplication;
import com.zenvoto.database.LocalDatabase;
import com.zenvoto.filehelper.FileHelper;
import com.zenvoto.utils.DateFormatUtils;
import com.zenvoto.utils.InternetConnection;
import com.zenvoto.utils.ListTagHandler;

import java.io.File;

public class NewsCursorAdapter extends SimpleCursorAdapter
{

	Activity	activity;
	LayoutInflater	inflater;
	LocalDatabase db;
	/**
	 * This and attachmentHolder are overwritten on every bind, so they only hold the row or
	 * attachment being bound; listeners get their holder from view tags instead.
	 */
	NewsViewHolder rowHolder;
	AttachmentViewHolder attachmentHolder;
	/**
	 * Finished files whose extension has no subfolder are looked for here.
	 */
	final String downloadDir;
	/**
	 * Holds one temp file per running download, named like the url's last segment; its presence is
	 * what marks a download as in progress.
	 */
	final String processingDir;

	public NewsCursorAdapter(Activity activity, int layout, Cursor c, String[] from, int[] to, int flags)
	{
		super(activity, layout, c, from, to, flags);
		this.activity=activity;
		downloadDir = BaseApplication.getAppDir(this.activity);
		processingDir = BaseApplication.getSubDir(activity, "Processing");
		this.inflater=LayoutInflater.from(this.activity);
		db = new LocalDatabase(this.activity);
		// The database is opened once here and queried on every bind for the company name and
		// attachments.
		db.open();
		
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		rowHolder = (NewsViewHolder)view.getTag();

		rowHolder.fromText.setText(db.getCompanyName());
		
		// Recycled rows keep their earlier visibility, so each field is set back to VISIBLE
		// whenever it has a value.
		if(cursor.isNull(cursor.getColumnIndex(LocalDatabase.newsTitleColumn))) {
			rowHolder.titleText.setVisibility(View.GONE);
		}else{
			rowHolder.titleText.setVisibility(View.VISIBLE);
			String newsTitle = cursor.getString(cursor.getColumnIndex(LocalDatabase.newsTitleColumn));
			rowHolder.titleText.setText("" + newsTitle);
		}

		// The date comes from newsFromColumn when present, else from newsItpColumn; with neither,
		// the view goes INVISIBLE and still keeps its space.
		if(cursor.isNull(cursor.getColumnIndex(LocalDatabase.newsFromColumn)))
		{
			if(cursor.isNull(cursor.getColumnIndex(LocalDatabase.newsItpColumn))) {
				rowHolder.dateText.setVisibility(View.INVISIBLE);
			} else {
				rowHolder.dateText.setVisibility(View.VISIBLE);
				String updatedDate = DateFormatUtils.getRelativeTime(cursor.getString(cursor.getColumnIndex(LocalDatabase.newsItpColumn)));
				rowHolder.dateText.setText("" + updatedDate);				
			}
		} else {
			rowHolder.dateText.setVisibility(View.VISIBLE);
			String updatedDate = DateFormatUtils.getRelativeTime(cursor.getString(cursor.getColumnIndex(LocalDatabase.newsFromColumn)));
			rowHolder.dateText.setText("" + updatedDate);
		}

		if(cursor.isNull(cursor.getColumnIndex(LocalDatabase.newsTextColumn))) {
			rowHolder.bodyText.setVisibility(View.GONE);
		}
		else
		{
			rowHolder.bodyText.setVisibility(View.VISIBLE);
			String newsText = cursor.getString(cursor.getColumnIndex(LocalDatabase.newsTextColumn));
			// ListTagHandler receives the tags Html.fromHtml does not handle itself, and
			// LinkMovementMethod below makes the links in the body clickable.
			Spanned spanHtml = Html.fromHtml(newsText, null, new ListTagHandler());
			rowHolder.bodyText.setText(spanHtml);
			
			rowHolder.bodyText.setMovementMethod(LinkMovementMethod.getInstance());
		}
				
		// Attachments are queried by the id read from newsServerIdColumn, on each bind.
		int id = cursor.getInt(cursor.getColumnIndex(LocalDatabase.newsServerIdColumn));
		Cursor attachmentCursor = db.getUnsyncedNewsAttachments(id);
		if(attachmentCursor.getCount()>0 && attachmentCursor != null) {
			rowHolder.attachmentLayout.setVisibility(View.VISIBLE);
			// Recycled rows still hold the previous item's attachment views, so the list is
			// cleared before rebuilding.
			rowHolder.attachmentLayout.removeAllViews();
			// The count check ensures a first row exists, so the do-while reads it before
			// advancing.
			attachmentCursor.moveToFirst();
			do {
				View attachedView = LayoutInflater.from(mContext).inflate(R.layout.frag_news_attachment_layout, null);
				
				attachmentHolder = new AttachmentViewHolder(attachedView);
				
				// Each clickable view carries the holder as its tag, which is how the shared click
				// listeners find the attachment they act on.
				attachmentHolder.image.setTag(attachmentHolder);
				attachmentHolder.downloadImage.setTag(attachmentHolder);
				attachmentHolder.attachmentText.setTag(attachmentHolder);
				attachmentHolder.cancelImage.setTag(attachmentHolder);
				attachmentHolder.fileName = attachmentCursor.getString(attachmentCursor.getColumnIndex(LocalDatabase.newsAttachmentNameColumn));
				// A null url becomes "" so the string calls below are made on a non-null value.
				attachmentHolder.url = attachmentCursor.isNull(attachmentCursor.getColumnIndex(LocalDatabase.newsAttachmentUrlColumn)) ? "" : attachmentCursor.getString(attachmentCursor.getColumnIndex(LocalDatabase.newsAttachmentUrlColumn));
				
				attachmentHolder.attachmentText.setText(attachmentHolder.fileName);
				
				String extn = FileHelper.getFileExtension(attachmentHolder.url);
				// An empty extension skips the whole block, so that attachment's view is never
				// added to the layout.
				if(!extn.isEmpty()) {
					// Unsupported types are still listed by name, with icon and buttons hidden.
					if (extn == null || !FileHelper.isSupportedExtension(extn))
					{
						attachmentHolder.image.setVisibility(View.GONE);
						attachmentHolder.downloadImage.setVisibility(View.GONE);
						attachmentHolder.cancelImage.setVisibility(View.GONE);
					} 
					else
					{
						attachmentHolder.image.setVisibility(View.VISIBLE);
						String nameStr = attachmentHolder.url.substring(attachmentHolder.url.lastIndexOf("/"));
						final File localFile = new File(downloadDir + nameStr);
						final File tempFile = new File(processingDir + nameStr);
						
						// pathFile is where a finished download of this type is kept;
						// OpenFileClickListener maps extensions to the same folders, so a file
						// shown as downloaded here is the one it opens.
						final File pathFile;
						if (extn.equals("pdf"))
						{
							pathFile = new File(BaseApplication.getSubDir(activity, context.getResources().getString(R.string.folder_documents)) + nameStr);
							new AQuery(mContext).id(attachmentHolder.image).image(R.drawable.ic_pdf);
						}
						else if (extn.equals("doc") || extn.equals("docx"))
						{
							pathFile = new File(BaseApplication.getSubDir(activity, context.getResources().getString(R.string.folder_documents)) + nameStr);
							new AQuery(mContext).id(attachmentHolder.image).image(R.drawable.ic_word);
						}
						else if (extn.equals("xls") || extn.equals("xlsx") || extn.equals("csv"))
						{
							pathFile = new File(BaseApplication.getSubDir(activity, context.getResources().getString(R.string.folder_documents)) + nameStr);
							new AQuery(mContext).id(attachmentHolder.image).image(R.drawable.ic_excel);
						}
						else if (extn.equals("ppt") || extn.equals("pptx"))
						{
							pathFile = new File(BaseApplication.getSubDir(activity, context.getResources().getString(R.string.folder_documents)) + nameStr);
							new AQuery(mContext).id(attachmentHolder.image).image(R.drawable.ic_ppt);
						}						
						else if (extn.equals("txt"))
						{
							pathFile = new File(BaseApplication.getSubDir(activity, context.getResources().getString(R.string.folder_documents)) + nameStr);
							new AQuery(mContext).id(attachmentHolder.image).image(R.drawable.ic_text);
						}						
						else if (extn.equals("zip") || extn.equals("rar"))
						{
							pathFile = new File(BaseApplication.getSubDir(activity, activity.getResources().getString(R.string.folder_compressed)) + nameStr);
							new AQuery(mContext).id(attachmentHolder.image).image(R.drawable.ic_zip);
						}
						else if (extn.equals("mp4") || extn.equals("avi") || extn.equals("3gp"))
						{
							pathFile = new File(BaseApplication.getSubDir(activity, activity.getResources().getString(R.string.folder_video)) + nameStr);
							new AQuery(mContext).id(attachmentHolder.image).image(R.drawable.ic_video);
						}
						else if (extn.equals("mp3"))
						{
							pathFile = new File(BaseApplication.getSubDir(activity, activity.getResources().getString(R.string.folder_audio)) + nameStr);
							new AQuery(mContext).id(attachmentHolder.image).image(R.drawable.ic_audio);
						}
						else if (extn.equals("jpeg") || extn.equals("jpg") || extn.equals("gif") || extn.equals("png"))
						{
							pathFile = new File(BaseApplication.getSubDir(activity, activity.getResources().getString(R.string.folder_images)) + nameStr);
							// The thumbnail url inserts "/thumb" after "/news_attachment", e.g.
							// ".../news_attachment/a.jpg" becomes
							// ".../news_attachment/thumb/a.jpg".
							String thumbPath = attachmentHolder.url.replace("/news_attachment", "/news_attachment/thumb");
							Log.d(BaseApplication.logTag, "Thumb Path : "+ thumbPath + " : "+ attachmentHolder.fileName);
							// AQuery caches the thumbnail in memory and on disk, requests no
							// target width, shows no_image on failure and fades the image in.
							new AQuery(activity).id(attachmentHolder.image).image(thumbPath, true, true, 0, R.drawable.no_image, null, AQuery.FADE_IN);
						}
						else
						{
							// Other supported extensions are kept in the app folder itself.
							pathFile = new File(downloadDir + nameStr);
							new AQuery(mContext).id(attachmentHolder.image).image(R.drawable.ic_other);
						}
						
						// A finished file wins over a temp file, so an item that is both
						// downloaded and marked processing shows as downloaded.
						if (pathFile.exists())
						{
							attachmentHolder.downloadImage.setVisibility(View.GONE);
						}
						else if (tempFile.exists())
						{
							// Download still in progress
							attachmentHolder.downloadImage.setVisibility(View.GONE);
							attachmentHolder.cancelImage.setVisibility(View.VISIBLE);
							attachmentHolder.progressBar.setVisibility(View.VISIBLE);
						}
						else
						{
							attachmentHolder.downloadImage.setVisibility(View.VISIBLE);
							attachmentHolder.cancelImage.setVisibility(View.GONE);
							attachmentHolder.progressBar.setVisibility(View.GONE);

							// Binding a row whose file is missing starts a download at once when
							// online. The task makes its temp file before this returns, and while
							// that file exists, rebinding starts no second one.
							if (InternetConnection.isConnected(activity))
							{
								// Same executor choice as DownloadClickListener, letting several
								// rows download in parallel.
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
								{
									new NewsAttachmentDownloadTask(NewsCursorAdapter.this, attachmentHolder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}
								else
								{
									new NewsAttachmentDownloadTask(NewsCursorAdapter.this, attachmentHolder).execute();
								}
							}
						}
					}				
				
					// Fresh listener objects are made for each attachment on every bind; all share
					// this adapter.
					attachmentHolder.downloadImage.setOnClickListener(new DownloadClickListener(NewsCursorAdapter.this));
					attachmentHolder.cancelImage.setOnClickListener(new CancelDownloadClickListener(NewsCursorAdapter.this));
					attachmentHolder.image.setOnClickListener(new OpenFileClickListener(NewsCursorAdapter.this, context));
					
					rowHolder.attachmentLayout.addView(attachedView);
				}
				// Runs for skipped attachments too, though their views are not added.
				attachedView.setTag(attachmentHolder);
			}while(attachmentCursor.moveToNext());
		}
		else {
			// Rows without attachments hide the list entirely.
			rowHolder.attachmentLayout.setVisibility(View.GONE);
		}
		// Closed on both paths, after the loop has finished reading it.
		attachmentCursor.close();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		// attachToRoot is false so the list can add the row itself; the tag set next is what
		// bindView reads back.
		final View view = inflater.inflate(R.layout.frag_news_row, parent, false);
		view.setTag(new NewsViewHolder(view));
		return view;
	}
}
