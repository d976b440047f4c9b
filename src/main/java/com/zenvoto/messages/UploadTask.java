package com.zenvoto.messages;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import com.zenvoto.api.WebServiceClient;
import com.zenvoto.config.BaseApplication;
import com.zenvoto.database.LocalDatabase;

/**
 * Uploads holder.filePath for holder.attachmentId. It returns true only when the server answers
 * result "success" and the attachment status is updated.
 */
class UploadTask extends AsyncTask<Void, Void, Boolean>
{

	MessageViewHolder holder;
	final MessageAdapter host;
	
	public UploadTask(MessageAdapter host, MessageViewHolder holder)
	{
		this.host = host;
		this.holder = holder;
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		// A missing local file returns false without any network call.
		if (new File(holder.filePath).exists())
		{
			JSONObject response = WebServiceClient.uploadFile(holder.attachmentId, holder.filePath);
			if (response != null)
			{
				LocalDatabase database = new LocalDatabase(host.activity).open();
				try
				{
					Log.i(BaseApplication.logTag, "Final Output: " + response);
					
					String result = response.getString("result");
					// A task cancelled meanwhile records no upload, as its row already says.
					if (result.equals("success") && !isCancelled())
					{
						// The finally block closes the database after every non-null response,
						// including the success return.
						// "mid" must parse as an integer.
						database.updateAttachmentStatus(Integer.parseInt(response.getString("mid")), 0, 1);
						return true;
					}
					else
					{
						return false;
					}
				}
				catch (JSONException e)
				{
					Log.e(BaseApplication.logTag, "Exception in JSON : " + e.getLocalizedMessage());
				}
				finally
				{
					database.close();
				}
			}
		}
		return false;
	}

	/**
	 * Runs on the UI thread. The result decides whether the upload icon comes back.
	 */
	@Override
	protected void onPostExecute(Boolean success)
	{
		super.onPostExecute(success);
		host.activity.runOnUiThread(new UploadDoneRunnable(this, success));
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		host.uploads.put(holder.attachmentId, this);

		holder.uploadIcon.setVisibility(View.GONE);
		holder.progressBar.setVisibility(View.VISIBLE);
		holder.cancelButton.setVisibility(View.VISIBLE);
	}

}
