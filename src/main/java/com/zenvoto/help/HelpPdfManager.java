/*
 * Picks a storage folder for the help document and creates it if needed, then starts a background
 * download when the document file is missing. showComingSoonToast only shows a fixed message.
 */
package com.zenvoto.help;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.zenvoto.config.BaseApplication;

import java.io.File;

public class HelpPdfManager {
	File dataDir;
	Context context;
	
	public HelpPdfManager(Context c){
		context = c;
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so a read-only mount falls back to the app cache folder.
		if(state.equals(Environment.MEDIA_MOUNTED)){
			dataDir = new File(Environment.getExternalStorageDirectory(),"O2PS");
		}else{
			dataDir = context.getCacheDir(); 
		}
		if(!dataDir.exists()){
			dataDir.mkdirs();
		}
		// download the help document once if it is not stored yet
		File pdf = new File(dataDir, "O2PS.pdf");
		if(!pdf.exists()){
		new PdfDownloadTask(this,pdf).execute();
		}
		// Logged on every construction, whether or not a download was started.
		Log.d(BaseApplication.logTag, "File exist...");
	}
	
	public void showComingSoonToast(){
		Toast.makeText(context, "Help will be available coming soon.", Toast.LENGTH_LONG).show();
	}
}
