/*
 * Downloads the help document from the web service host into the target file on a background
 * thread, copying the stream in 1024-byte chunks. Failures are only logged, and nothing is
 * reported back to the owner, which the task stores but does not read.
 */
package com.zenvoto.help;

import android.os.AsyncTask;
import android.util.Log;

import com.zenvoto.api.WebServiceClient;
import com.zenvoto.config.BaseApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

class PdfDownloadTask extends AsyncTask<Void,Void,Void>{
	private final File target;
	final HelpPdfManager owner;
	PdfDownloadTask(HelpPdfManager o, File file){
		owner = o;
		target = file;
		
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try {
			URL url = new URL(WebServiceClient.baseHost+"/assets/help/OOPSC.pdf");
			InputStream input = url.openStream();
			OutputStream output = new FileOutputStream(target);
			Log.d(BaseApplication.logTag, "OPENING FILE");
			byte[] buffer = new byte[1024];
			int len = 0;
			// read returns -1 at the end of the stream, which ends the loop.
			while((len = input.read(buffer)) > 0){
				output.write(buffer, 0, len);
			}
			input.close();
			output.close();
		} catch (FileNotFoundException e) {
			Log.w(BaseApplication.logTag, e.getMessage());
		} catch (IOException e) {
			Log.w(BaseApplication.logTag, e.getMessage());
			// A partial copy is removed, so the next start downloads the document again.
			target.delete();
		}

		return null;
	}
}
