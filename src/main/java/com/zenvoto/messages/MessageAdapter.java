/*
 * Fills each chat row from a ProductRecord and the attachment rows that LocalDatabase returns for
 * it. Every getView call opens the database, looks up the staff name and the attachments, builds
 * the attachment children, and closes both the cursor and the database before returning. An
 * attachment with an existing local file, on a message whose sender is non-zero, follows the
 * upload path, driven by its status and the uploads map. Any other attachment follows the download
 * path, driven by which folder already holds its file. The listener classes reach back into this
 * adapter for its activity, folders and uploads map.
 */
package com.zenvoto.messages;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koops.rmeng.customer.R;
import com.zenvoto.config.BaseApplication;
import com.zenvoto.database.LocalDatabase;
import com.zenvoto.model.ProductRecord;
import com.zenvoto.filehelper.FileHelper;
import com.zenvoto.utils.DateFormatUtils;
import com.zenvoto.utils.InternetConnection;
import com.androidquery.AQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Binds message rows and, for each row, builds one child view per attachment. Each attachment's
 * clickable views carry their own MessageViewHolder as a tag, so the shared listeners can find the
 * attachment that was tapped.
 */
public class MessageAdapter extends ArrayAdapter {


    /**
     * getView casts each element to ProductRecord, so the list must hold only ProductRecord
     * objects.
     */
    private ArrayList messages;

    /**
     * rootFolder is the app directory and also where downloads with an unlisted extension land.
     * tempFolder is the Processing subdirectory: a file there named after the url marks a download
     * still in progress, which getView shows as progress and DownloadCancelListener deletes.
     */
    final String rootFolder, tempFolder;
    Activity activity;
    /**
     * This field is reassigned for each attachment during getView, so after a bind it holds the
     * last attachment built. The listeners read each view's own tag rather than this field.
     */
    MessageViewHolder attachmentHolder;
    LayoutInflater inflater;
    /**
     * One instance is shared by every bind. It is opened and closed inside each getView call, so
     * it is not open between calls.
     */
    LocalDatabase database;
    /**
     * The last upload task started for each attachment id, by a bind or a retry tap. A bind starts
     * none for an id found here; the cancel button cancels the task.
     */
    final Map<Integer, UploadTask> uploads = new HashMap<Integer, UploadTask>();

    /**
     * messages is kept by reference, so getView reads the same list that the ArrayAdapter was given.
     */
    public MessageAdapter(Activity context, int resource, int textViewResourceId, ArrayList messages) {
        super(context, resource, textViewResourceId, messages);
        this.messages = messages;
        this.activity = context;
        rootFolder = BaseApplication.getAppDir(activity);
        tempFolder = BaseApplication.getSubDir(context, "Processing");
        inflater = LayoutInflater.from(activity);
        // The database is created here but only opened inside getView.
        database = new LocalDatabase(context);
    }

    /**
     * Standard view recycling: a recycled convertView already has its ItemHolder stored in
     * its tag. Every visibility below is set explicitly because a recycled row keeps whatever
     * state it was last given.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ItemHolder holder;
        // Inflating with a null parent drops the XML root's layout_ attributes; the bubble's
        // layout params are set again further down on every bind.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.frag_message_row, null);
            holder = new ItemHolder();
            holder.messageText = (TextView) view.findViewById(R.id.msgText);
            holder.bubbleLayout = (LinearLayout) view.findViewById(R.id.msgInnerLayout);
            holder.attachmentLayout = (LinearLayout) view.findViewById(R.id.msgAttachmentLayout);
            holder.dateText = (TextView) view.findViewById(R.id.msgDateWithStaff);

            view.setTag(holder);
        } else {
            holder = (ItemHolder) view.getTag();
        }
        ProductRecord msgRecord = (ProductRecord) messages.get(position);
        // An empty text hides the text view, so an attachment-only message leaves no blank line.
        // The explicit VISIBLE in the other branch undoes that on a recycled row.
        if (msgRecord.getText().equals(""))
            holder.messageText.setVisibility(View.GONE);
        else {
            holder.messageText.setVisibility(View.VISIBLE);
            holder.messageText.setText(msgRecord.getText() + "");
        }
        // The database is opened before the staff-name and attachment queries; the matching close
        // is at the end of this method.
        database.open();
        String staffName = "";

        // A sendBy of 0 leaves the prefix empty. Otherwise the date line reads "Send By <staff
        // name> On <relative time>".
        if (msgRecord.getSendBy() != 0) {
            Log.d(BaseApplication.logTag, msgRecord.getSendBy() + "");
            staffName = "Send By " + database.getStaffName(msgRecord.getSendBy()) + " ";
        }
        // With an empty date the whole line is blanked, so a staff name found above is not shown
        // either.
        if (!msgRecord.getDate().isEmpty()) {
            String relativeTime = DateFormatUtils.getRelativeTime(msgRecord.getDate());
            holder.dateText.setText(staffName + "On " + relativeTime);
        } else
            holder.dateText.setText("");
        Cursor attachmentCursor;
        // A non-zero server id takes precedence. Attachments are then looked up by server id with
        // the flag true; otherwise they are looked up by local message id with the flag false.
        if (msgRecord.getServerId() != 0) {
            int serverId = msgRecord.getServerId();
            attachmentCursor = database.getMessageAttachments(serverId, true);
        } else {
            int messageId = msgRecord.getMessageId();
            attachmentCursor = database.getMessageAttachments(messageId, false);
        }

        // removeAllViews is needed because a recycled row still holds the previous message's
        // attachment children; without it the new children would be appended after the old ones.
        if (attachmentCursor.getCount() > 0 && attachmentCursor != null) {
            holder.attachmentLayout.setVisibility(View.VISIBLE);
            holder.attachmentLayout.removeAllViews();
            attachmentCursor.moveToFirst();
            // A do-while fits here because moveToFirst has just placed the cursor on the first of
            // at least one row. moveToNext returning false after the last row ends the loop.
            do {
                // Each attachment child is inflated anew on every bind, so any view whose
                // visibility is not set below shows the layout's default.
                View attachmentGroup = (LayoutInflater.from(activity)).inflate(R.layout.frag_msg_attachment_layout, null);

                attachmentHolder = new MessageViewHolder(attachmentGroup);
                final String urlFileName;
                attachmentHolder.image.setTag(attachmentHolder);
                attachmentHolder.downloadButton.setTag(attachmentHolder);
                attachmentHolder.uploadIcon.setTag(attachmentHolder);
                attachmentHolder.attachmentText.setTag(attachmentHolder);
                attachmentHolder.cancelButton.setTag(attachmentHolder);


                attachmentHolder.attachmentId = attachmentCursor.getInt(attachmentCursor.getColumnIndex(LocalDatabase.attachmentIdColumn));
                attachmentHolder.fileName = attachmentCursor.getString(attachmentCursor.getColumnIndex(LocalDatabase.attachmentNameColumn));

                // A null url or local path becomes an empty string, so the isEmpty checks and
                // substring calls below get a string rather than null. An empty filePath sends the
                // attachment down the download path.
                attachmentHolder.url = attachmentCursor.isNull(attachmentCursor.getColumnIndex(LocalDatabase.attachmentUrlColumn)) ? ""
                        : attachmentCursor.getString(attachmentCursor.getColumnIndex(LocalDatabase.attachmentUrlColumn));

                attachmentHolder.filePath = attachmentCursor.isNull(attachmentCursor.getColumnIndex(LocalDatabase.attachmentMUrlColumn)) ? ""
                        : attachmentCursor.getString(attachmentCursor.getColumnIndex(LocalDatabase.attachmentMUrlColumn));

                attachmentHolder.attachmentText.setText(attachmentHolder.fileName);
                // 0, 1 and any other status drive the three branches further down.
                attachmentHolder.status = attachmentCursor.getInt(attachmentCursor.getColumnIndex(LocalDatabase.attachmentStatusColumn));

                // The upload path needs all three conditions: a non-zero sender, a non-empty local
                // path, and a file that exists at that path. If any one fails, the attachment is
                // handled as a download from url.
                if (msgRecord.getSender() != 0 && !attachmentHolder.filePath.isEmpty() && new File(attachmentHolder.filePath).exists()) {

                    attachmentHolder.downloadButton.setVisibility(View.GONE);
                    String extension = FileHelper.getExtension(attachmentHolder.filePath);
                    // selected is true when the is-new column holds 0. In status 1 it decides
                    // whether a bind with no known task starts an upload.
                    attachmentHolder.selected = attachmentCursor.getInt(attachmentCursor.getColumnIndex(LocalDatabase.attachmentIsNewColumn)) == 0;

                    // Only a supported extension gets an icon and an upload-icon click listener.
                    // Otherwise the image falls back to no_image and the upload icon is hidden,
                    // though the status branches below may show it again.
                    if (extension != null && FileHelper.isSupportedExtension(extension)) {

                        attachmentHolder.image.setVisibility(View.VISIBLE);
                        // Documents, archives and media map to fixed drawables. Images load from
                        // the local filePath with memory and file caching and no_image as
                        // fallback. Any other supported extension gets ic_other.
                        if (extension.equals("pdf"))
                            new AQuery(activity).id(attachmentHolder.image).image(R.drawable.ic_pdf);
                        else if (extension.equals("doc") || extension.equals("docx"))
                            new AQuery(activity).id(attachmentHolder.image).image(R.drawable.ic_word);
                        else if (extension.equals("xls") || extension.equals("xlsx") || extension.equals("csv"))
                            new AQuery(activity).id(attachmentHolder.image).image(R.drawable.ic_excel);
                        else if (extension.equals("ppt") || extension.equals("pptx"))
                            new AQuery(activity).id(attachmentHolder.image).image(R.drawable.ic_ppt);
                        else if (extension.equals("txt"))
                            new AQuery(activity).id(attachmentHolder.image).image(R.drawable.ic_text);
                        else if (extension.equals("zip") || extension.equals("rar"))
                            new AQuery(activity).id(attachmentHolder.image).image(R.drawable.ic_zip);
                        else if (extension.equals("mp4") || extension.equals("avi") || extension.equals("3gp"))

                            new AQuery(activity).id(attachmentHolder.image).image(R.drawable.ic_video);
                        else if (extension.equals("mp3"))
                            new AQuery(activity).id(attachmentHolder.image).image(R.drawable.ic_audio);
                        else if (extension.equals("jpeg") || extension.equals("jpg") || extension.equals("gif") || extension.equals("png"))
                            new AQuery(activity).id(attachmentHolder.image).image(attachmentHolder.filePath, true, true, 0, R.drawable.no_image, null, AQuery.FADE_IN);
                        else
                            new AQuery(activity).id(attachmentHolder.image).image(R.drawable.ic_other);

                        attachmentHolder.uploadIcon.setOnClickListener(new AttachmentFileClickListener(this));
                    } else {
                        attachmentHolder.image.setBackgroundResource(R.drawable.no_image);
                        attachmentHolder.uploadIcon.setVisibility(View.GONE);
                    }


                    // Status 0 hides the upload icon, progress bar and cancel button, leaving just
                    // the file's icon.
                    if (attachmentHolder.status == 0) {
                        attachmentHolder.uploadIcon.setVisibility(View.GONE);
                        attachmentHolder.progressBar.setVisibility(View.GONE);
                        attachmentHolder.cancelButton.setVisibility(View.GONE);

                    } else if (attachmentHolder.status == 1) {
                        // A selected row starts its UploadTask on its first bind while the device
                        // is connected. Later binds show the running task, or the upload icon once
                        // it failed or was cancelled, and start no second one.
                        UploadTask upload = uploads.get(attachmentHolder.attachmentId);
                        if (upload != null) {
                            // cancel(false) in UploadCancelListener sets the cancelled flag at
                            // once. A bind right after a cancel therefore shows the upload icon
                            // even if the background work has not yet ended.
                            boolean running = upload.getStatus() != AsyncTask.Status.FINISHED && !upload.isCancelled();
                            attachmentHolder.uploadIcon.setVisibility(running ? View.GONE : View.VISIBLE);
                            attachmentHolder.progressBar.setVisibility(running ? View.VISIBLE : View.GONE);
                            attachmentHolder.cancelButton.setVisibility(running ? View.VISIBLE : View.GONE);
                        } else if (attachmentHolder.selected) {
                            // When offline, the upload icon is shown so the user can retry through
                            // AttachmentFileClickListener. The toast repeats on each bind of this
                            // row while offline.
                            if (InternetConnection.isConnected(activity)) {
                                // executeOnExecutor exists only from Honeycomb (API 11), and from
                                // then on plain execute() runs tasks one at a time. The thread
                                // pool lets several uploads and downloads run together; older
                                // versions use execute().
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                    new UploadTask(this, attachmentHolder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                else
                                    new UploadTask(this, attachmentHolder).execute();
                            } else {
                                attachmentHolder.uploadIcon.setVisibility(View.VISIBLE);
                                Toast.makeText(activity, "Connection not available", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // A status-1 attachment that is not selected and has no task in
                            // uploads shows progress and cancel without starting a task. A cancel
                            // tap then finds nothing to cancel and only moves the file aside for a
                            // moment.
                            attachmentHolder.cancelButton.setVisibility(View.VISIBLE);
                            attachmentHolder.progressBar.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // Any status other than 0 or 1 shows cancel and hides the upload icon; the
                        // progress bar keeps its layout default.
                        attachmentHolder.uploadIcon.setVisibility(View.GONE);
                        attachmentHolder.cancelButton.setVisibility(View.VISIBLE);
                    }

                    // On the upload path, the cancel button cancels the upload and the image opens
                    // the local file at filePath.
                    attachmentHolder.cancelButton.setOnClickListener(new UploadCancelListener(this));
                    attachmentHolder.image.setOnClickListener(new OpenAttachmentListener(this));

                } else {
                    attachmentHolder.uploadIcon.setVisibility(View.GONE);
                    // On the download path the extension comes from url, since there is no usable
                    // local path.
                    String extension = FileHelper.getExtension(attachmentHolder.url);

                    if (extension != null && FileHelper.isSupportedExtension(extension)) {
                        attachmentHolder.image.setVisibility(View.VISIBLE);
                        // The leading slash is kept, so the result can be appended to a folder
                        // path directly. For example, ".../message_attachment/a.pdf" gives
                        // "/a.pdf". A sent file's bare name, before the sync gives its url, gets
                        // the slash too.
                        urlFileName = "/" + attachmentHolder.url.substring(attachmentHolder.url.lastIndexOf("/") + 1);

                        File appFile = new File(rootFolder + urlFileName);
                        // A file with the same name under tempFolder means a download is under
                        // way. It is checked only when the destination file is missing.
                        File tempFile = new File(tempFolder + urlFileName);
                        File downloadedFile;

                        // Each extension group picks a destination folder and an icon.
                        // OpenDownloadedFileListener repeats the same folder choice, so the two
                        // must change together or a downloaded file will not be found when tapped.
                        if (extension.equals("pdf")) {
                            downloadedFile = new File(BaseApplication.getSubDir(activity, activity.getResources().getString(R.string.folder_documents)) + urlFileName);
                            new AQuery(activity).id(attachmentHolder.image).image(R.drawable.ic_pdf);
                        } else if (extension.equals("doc") || extension.equals("docx")) {
                            downloadedFile = new File(BaseApplication.getSubDir(activity, activity.getResources().getString(R.string.folder_documents)) + urlFileName);
                            new AQuery(activity).id(attachmentHolder.image).image(R.drawable.ic_word);
                        } else if (extension.equals("xls") || extension.equals("xlsx") || extension.equals("csv")) {
                            downloadedFile = new File(BaseApplication.getSubDir(activity, activity.getResources().getString(R.string.folder_documents)) + urlFileName);
                            new AQuery(activity).id(attachmentHolder.image).image(R.drawable.ic_excel);
                        } else if (extension.equals("ppt") || extension.equals("pptx")) {
                            downloadedFile = new File(BaseApplication.getSubDir(activity, activity.getResources().getString(R.string.folder_documents)) + urlFileName);
                            new AQuery(activity).id(attachmentHolder.image).image(R.drawable.ic_ppt);
                        } else if (extension.equals("txt")) {
                            downloadedFile = new File(BaseApplication.getSubDir(activity, activity.getResources().getString(R.string.folder_documents)) + urlFileName);
                            new AQuery(activity).id(attachmentHolder.image).image(R.drawable.ic_text);
                        } else if (extension.equals("zip") || extension.endsWith("rar")) {
                            downloadedFile = new File(BaseApplication.getSubDir(activity, activity.getResources().getString(R.string.folder_compressed)) + urlFileName);
                            new AQuery(activity).id(attachmentHolder.image).image(R.drawable.ic_zip);
                        } else if (extension.equals("mp4") || extension.equals("avi") || extension.equals("3gp")) {
                            downloadedFile = new File(BaseApplication.getSubDir(activity, activity.getResources().getString(R.string.folder_video)) + urlFileName);
                            new AQuery(activity).id(attachmentHolder.image).image(R.drawable.ic_video);
                        } else if (extension.equals("mp3")) {
                            downloadedFile = new File(BaseApplication.getSubDir(activity, activity.getResources().getString(R.string.folder_audio)) + urlFileName);
                            new AQuery(activity).id(attachmentHolder.image).image(R.drawable.ic_audio);
                        } else if (extension.equals("jpeg") || extension.equals("jpg") || extension.equals("gif") || extension.equals("png")) {
                            downloadedFile = new File(BaseApplication.getSubDir(activity, activity.getResources().getString(R.string.folder_images)) + urlFileName);
                            // Thumbnails come from the server by inserting /thumb:
                            // ".../message_attachment/a.png" becomes
                            // ".../message_attachment/thumb/a.png". replace changes every
                            // occurrence of the segment.
                            final String thumbUrl = attachmentHolder.url.replace("/message_attachment", "/message_attachment/thumb");
                            new AQuery(activity).id(attachmentHolder.image).image(thumbUrl, true, true, 0, R.drawable.no_image, null, AQuery.FADE_IN);
                        } else {
                            // A supported extension outside the listed groups is looked for
                            // directly in rootFolder.
                            downloadedFile = new File(rootFolder + urlFileName);
                            new AQuery(activity).id(attachmentHolder.image).image(R.drawable.ic_other);
                        }

                        // A file in its destination folder counts as downloaded, so no download
                        // button is offered.
                        if (downloadedFile.exists()) {
                            attachmentHolder.downloadButton.setVisibility(View.GONE);
                        } else {

                            if (tempFile.exists()) {
                                attachmentHolder.downloadButton.setVisibility(View.GONE);
                                attachmentHolder.cancelButton.setVisibility(View.VISIBLE);
                                attachmentHolder.progressBar.setVisibility(View.VISIBLE);
                            } else {

                                // Neither file exists, so the download button is shown, and the
                                // branch below may also start a download straight away.
                                attachmentHolder.downloadButton.setVisibility(View.VISIBLE);
                                attachmentHolder.cancelButton.setVisibility(View.GONE);
                                attachmentHolder.progressBar.setVisibility(View.GONE);

                                // Audio and video are not fetched automatically, only on request
                                if (!extension.equals("mp3") && !extension.equals("mp4") && !extension.equals("avi") && !extension.equals("3gp")) {

                                    // When offline, nothing is started and the visible download
                                    // button is the way to retry. While connected, each bind that
                                    // finds neither file starts a new download task.
                                    if (InternetConnection.isConnected(activity)) {
                                        // This is the same version split as the upload start
                                        // above.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                            new AttachmentDownloadTask(this, attachmentHolder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        else
                                            new AttachmentDownloadTask(this, attachmentHolder).execute();
                                    }
                                }
                            }
                        }
                    } else {
                        // An unsupported or missing extension shows neither image nor download
                        // button, so the attachment appears only as its name.
                        attachmentHolder.image.setVisibility(View.GONE);
                        attachmentHolder.downloadButton.setVisibility(View.GONE);
                    }
                    // The download-path listeners are set even when their views are hidden, so
                    // showing a view later needs no extra wiring.
                    attachmentHolder.downloadButton.setOnClickListener(new DownloadStartListener(this));
                    attachmentHolder.cancelButton.setOnClickListener(new DownloadCancelListener(this));
                    attachmentHolder.image.setOnClickListener(new OpenDownloadedFileListener(this));
                }

                holder.attachmentLayout.addView(attachmentGroup);
                // The child view carries its holder too, alongside the tags on its clickable
                // views.
                attachmentGroup.setTag(attachmentHolder);

            }
            while (attachmentCursor.moveToNext());

            Log.d(BaseApplication.logTag, "Total Message View :" + holder.attachmentLayout.getChildCount());

        } else
            holder.attachmentLayout.setVisibility(View.GONE);

        // LinearLayout.LayoutParams.gravity acts as layout_gravity, placing the bubble at the left
        // or right of its parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // Sender 0 gets a right-aligned blue bubble and any other sender a left-aligned white one.
        // Both branches set every property, since a recycled row may come from the other side.
        if (msgRecord.getSender() == 0) {
            params.gravity = Gravity.RIGHT;
            holder.bubbleLayout.setLayoutParams(params);
            holder.bubbleLayout.setBackgroundResource(R.drawable.chat_blue);
            holder.bubbleLayout.setGravity(Gravity.RIGHT);
            holder.messageText.setGravity(Gravity.RIGHT);
            holder.dateText.setGravity(Gravity.RIGHT);

        } else {
            params.gravity = Gravity.LEFT;
            holder.bubbleLayout.setLayoutParams(params);
            holder.bubbleLayout.setBackgroundResource(R.drawable.chat_white);
            holder.bubbleLayout.setGravity(Gravity.LEFT);
            holder.messageText.setGravity(Gravity.LEFT);
            holder.dateText.setGravity(Gravity.LEFT);
        }
        // The attachment cursor has been fully read before this point, so closing it and the
        // database here does not cut off the loop.
        attachmentCursor.close();
        // The database is closed on every path that reaches here, after the last query of this
        // bind.
        database.close();
        return view;
    }

}
