/*
 * Browses folders under external storage and collects the documents the user checks. loadDirectory
 * fills parallel lists of subfolders and accepted documents, and updateListAdapter shows them as
 * one list with folders first and files after. The listener classes in this package read and
 * change the package-private fields: a folder tap sets currentDir and reloads, the check-all
 * button flips the file rows, and OK calls confirmSelection. Back and the home button move up one
 * folder until the top is reached.
 */
package com.zenvoto.filehelper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.koops.rmeng.customer.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lets the user browse folders under external storage and pick documents. The chosen paths are
 * returned to the caller in the "GetPath" extra, joined by NUL characters, which no path holds.
 */
public class FileSelectionActivity extends SherlockActivity {
	Button okButton,selectAllButton; 
	TextView pathText; 
	ListView fileList;
	/**
	 * Concatenating with "" turns the storage directory into its path string.
	 */
	File currentDir = new File(Environment.getExternalStorageDirectory()+"");
	/**
	 * Index i here matches list row i, and files start at row directories.size().
	 */
	ArrayList directories = new ArrayList();
	private ArrayList directoryNames = new ArrayList();
	private ArrayList files = new ArrayList();
	private ArrayList fileNames = new ArrayList(); 
	private ArrayList selectedFiles;
	/**
	 * Shared with CheckAllClickListener, which reads it to decide whether to check or clear the
	 * file rows.
	 */
	Boolean allChecked = false;
	
	/**
	 * Index 0 is the document icon and index 2 the folder icon; index 1 is not read in this class.
	 */
	Integer[] icons = {R.drawable.document,R.drawable.document_gray,R.drawable.folder}; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_selection);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Select File to Upload");
		
		fileList = (ListView)findViewById(R.id.directorySelectionList);
		okButton = (Button)findViewById(R.id.ok);
		selectAllButton = (Button)findViewById(R.id.all);
		pathText = (TextView)findViewById(R.id.folderpath);
		
		// The widgets must be found first, because loadDirectory writes pathText and sets the
		// list's adapter.
		loadDirectory();
		fileList.setOnItemClickListener(new DirectoryItemClickListener(this));
		okButton.setOnClickListener(new SelectFilesClickListener(this));
		selectAllButton.setOnClickListener(new CheckAllClickListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean returnState = true;
	    switch (item.getItemId()) {
			case android.R.id.home:
		        goUp();
		        break;
		    default:
		        returnState = super.onOptionsItemSelected(item);
		        break;
		}
		return returnState;
	}
	
	private void goUp(){
		try{
        	// The browser stops two levels above the external storage directory, and from there
        	// going up closes the activity. Any throwable, such as one from a null parent, is
        	// caught and leaves the view as it was.
        	if(currentDir.equals(Environment.getExternalStorageDirectory().getParentFile().getParentFile())){
        		FileSelectionActivity.this.finish();
        	}else{
        		currentDir = currentDir.getParentFile();
		    	loadDirectory();
        	}
		}catch(Throwable th){}
	}
	
	@Override
	public void onBackPressed() {
		goUp();
	}
	
	/**
	 * Lists the folder twice, once per filter, and replaces all four lists before redrawing, so
	 * the row offsets used elsewhere match the adapter being shown.
	 */
	final void loadDirectory(){
    	SmallDocumentFilter fileFilter = new SmallDocumentFilter(FileSelectionActivity.this);
    	DirectoryFilter directoryFilter = new DirectoryFilter(FileSelectionActivity.this);
		// listFiles returns null for a folder it cannot read, which makes the loop throw; the
		// click listener and goUp catch that.
		File[] directoryFiles = currentDir.listFiles(directoryFilter);
		directories = new ArrayList();
		directoryNames = new ArrayList();
		
		for (File f : directoryFiles) {
		    directories.add(f);
		    directoryNames.add(f.getName());
		}
		
		File[] documentFiles = currentDir.listFiles(fileFilter);
		files = new ArrayList();
		fileNames = new ArrayList();
		
		for (File docFile : documentFiles) {
		    files.add(docFile);
		    fileNames.add(docFile.getName());
		}

		
		pathText.setText("Current Path is: "+ currentDir.toString());
		updateListAdapter();
	}
	
	public void confirmSelection(){
		selectedFiles = new ArrayList();
		double totalSize = 0;
	
		// folders are listed before files, so file rows are offset by the folder count
		for (int i=0; i<fileList.getCount(); i++){
			if(fileList.isItemChecked(i)){
				selectedFiles.add(files.get(i-directories.size()));
				Log.d("msg", "File "+i + " : "+ ((File)files.get(i-directories.size())).length());
				totalSize += ((File)files.get(i-directories.size())).length();
			}
		}
		
		// With no selection, the activity ends without setting a result.
		if(selectedFiles.isEmpty()){
			Toast.makeText(getApplicationContext(), "No file selected", Toast.LENGTH_LONG).show();
			this.finish();
			return;
		}
		
		// The limit is 30*1024*1024 = 31,457,280 bytes summed over all chosen files. A larger
		// total keeps the activity open so the user can uncheck rows.
		if(totalSize < (30*1024*1024)){	
			Intent intent = getIntent();
			// Joined by "\0", which unlike ", " or brackets cannot be part of a path.
			intent.putExtra("GetPath",TextUtils.join("\0", selectedFiles));
			setResult(RESULT_OK, intent);
			this.finish();
		}else{
			Toast.makeText(getApplicationContext(), "You have selected more than 30Mb, Deselect some items.", Toast.LENGTH_LONG).show();
		}
	}
	
	public void updateListAdapter(){
		String directoryArray[] = new String[directoryNames.size()];
		directoryArray = (String[])directoryNames.toArray(directoryArray);
		String filesArray[] = new String[fileNames.size()];
		filesArray = (String[])fileNames.toArray(filesArray);

		FolderListAdapter listAdapterFolder = new FolderListAdapter(this,directoryArray,icons[2]); 
		DocumentListAdapter listAdapterDocument = new DocumentListAdapter(this,filesArray,icons[0]);
	    // The two adapters are added folders first, which gives the row order the offsets above
	    // rely on.
	    MergeAdapter adapter = new MergeAdapter();
	    adapter.addAdapter(listAdapterFolder);
	    adapter.addAdapter(listAdapterDocument);
	    fileList.setAdapter(adapter);
	}
}
