package com.tallelor.android.dropbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.tallelor.android.activities.ApplicationSettingsActivity;
import com.tallelor.android.activities.DBFilesListActivity;
import com.tallelor.android.adapters.DBFileListAdapter;
import com.tallelor.android.util.Log;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.exception.DropboxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Asynchronous task to upload a book from the user's device to Dropbox
 * 
 */
public class UploadToDB extends AsyncTask<Void, Long, Boolean> {

    /**
     * The dialog showing the upload progress
     */
    private final ProgressDialog mDialog;
    
    /**
     * Dropbox API
     */
    private DropboxAPI<?> mApi;
    
    /**
     * The application's context
     */
    private Context mContext;
    
	/**
	 * A FileInputStream obtains input bytes from a file
	 */
    public static FileInputStream fis;
    
    /**
     * Whether the file already exists in the Dropbox folder
     */
    public static Boolean exists;
    
    /**
     * Whether the task was canceled
     */
    private boolean mCanceled;

    /**
     * The length of the file
     */
	private Long mFileLen;
	
    /**
     * Class error message
     */
    private String mErrorMsg;

    /**
     * The file name
     */
    private String mSelectedFile;

    /**
     * This method provides the necessary initialization for uploading a book to the
     * user's Dropbox account. Creates and shows the progress dialog.
     * 
     * @param context
     * @param api
     * @param selectedFile
     */
    @SuppressWarnings("deprecation")
	public UploadToDB(Context context, DropboxAPI<?> api, String selectedFile) {
    	
    	/**
    	 * Returns the context of the single, global Application object.
    	 */
        mContext = context.getApplicationContext();
        // Used as a local path to open the file for reading, and its last part becomes the Dropbox
        // file name.
        mSelectedFile = selectedFile;
        mApi = api;

        mDialog = new ProgressDialog(context);
        mDialog.setMax(100);
        mDialog.setMessage("Uploading...");
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setProgress(0);
        // As in the download task, the empty listener leaves mCanceled false.
        mDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        mDialog.show();
    }

    /**
     * The processing covered by this method is upload a book from user's device to Dropbox
     * account. First it create/check if the Dropbox folder exists and 
     * next it uploads a copy of the book in <i>FileInputStream<i> format by using the
     * <i>.putFileOverwrite()<i> method.
     * 
     * @param Void 
     */
    @Override
    protected Boolean doInBackground(Void... params) {
    	// Static and shared, so it is reset before each upload.
    	exists = false;
        File file = new File(mSelectedFile);		//file to upload
        Log.i("to filename poy pao na anevaso ine",""+file.getName());
        
        if (mCanceled) {
            return false;
        }

        
        try {
			// A missing file leaves fis null, and the upload call below then fails inside its own
			// catch.
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			 e.printStackTrace();
		}
        
        //Check if folder DROPBOX_FOLDER exists. If it doesnt , make a folder with this name.
        try {
        	ArrayList<String> tempDirs = new ArrayList<String>();
        	
    		// Lists the root so a missing app folder can be created before the upload.
    		Entry dirent = mApi.metadata("/", 0, null, true, null);	// '/' root path on dropbox
            
            for (Entry ent : dirent.contents) {
                tempDirs.add(ent.fileName());
            }
            
            for (String x : tempDirs){
            	Log.i("x", "x" + x);
            }
            //make a folder with name 'DROPBOX_FOLDER'        
            if(tempDirs.contains(ApplicationSettingsActivity.DROPBOX_FOLDER)){	
            	Log.i("o fakelos iparxi","o fakelos iparxi");
            }else{
            	Log.i("o fakelos den iparxi","o fakelos den iparxi");
            	try {
	        		// A failure to create the folder is printed only; the next metadata call then
	        		// throws and the upload is skipped.
	        		mApi.createFolder("/"+ApplicationSettingsActivity.DROPBOX_FOLDER);
	    		} catch (DropboxException e) {
	    			e.printStackTrace();
	    		}
            }
                     
        } catch (DropboxException e) {
            e.printStackTrace();
        }
       
        //check whether the file already exists in DROPBOX_FOLDER 
        try {
        	//check metadata for the dropbox_folder
            Entry dirent = mApi.metadata("/"+ApplicationSettingsActivity.DROPBOX_FOLDER+"/", 0, null, true, null);
            
            ArrayList<String> tempFiles = new ArrayList<String>();
            
            for (Entry ent : dirent.contents) {
                tempFiles.add(ent.fileName());
                Log.i("to filename ine",""+ ent.fileName());
            }
            // Matches by file name only, so a different file with the same name is treated as a
            // duplicate.
            if(tempFiles.contains(file.getName())){	
            	Log.i("tfiles already exists","tfiles already exists");
            	exists = true;
            	
            }else{
            	//gets the file name to be placed into the cloud
	            String savePath = "/"+ApplicationSettingsActivity.DROPBOX_FOLDER+"/"+file.getName()+"/";
	            // Stored before the upload starts so onProgressUpdate has a total to divide by.
	            mFileLen = file.length();
	            Log.i("mFileLen","mFileLen" +mFileLen);
	            try {
	                // Upload the file to the Dropbox folder
	                mApi.putFileOverwrite(savePath, fis, file.length(), new ProgressListener() {
	

	                    @Override
	                    public long progressInterval() {

	                        return 500;
	                    }

	                    @Override
	                    public void onProgress(long progress, long total) { 
	                    	        
	                        // Progress values are byte counts; onProgressUpdate turns them into
	                        // percentages.
	                        publishProgress(progress);
	                        
	                    }

	                });
	            } catch (Exception e) {
	                mErrorMsg = "Upload failed: " + e.getMessage();
	            }
            }
        } catch (DropboxException e) {
            e.printStackTrace();
            mErrorMsg = "Upload failed: " + e.getMessage();
        } 
        return mErrorMsg == null;
    }

    /**
     * This method sets the progress of uploading the current book with the help of a
     * progress bar.
     * 
     * @param Long - the current progress value
     */
    @Override
    protected void onProgressUpdate(Long... progress) {
    	// 250 of 1000 bytes gives 25.0 + 0.5 = 25 after truncation.
    	int percent = (int)(100.0*(double)progress[0]/ mFileLen + 0.5);
        mDialog.setProgress(percent);
    }

    /**
     * This method checks if uploading the current book finished successfully,
     * refreshes the file list and notifies the user if the upload succeeded or failed.
     * 
     * @param Boolean
     */
    @SuppressWarnings("unused")
	@Override
    protected void onPostExecute(Boolean result) {
        mDialog.dismiss();
        if (result) {
        	
        	
        	 // Set in doInBackground when the name is already in the Dropbox folder; no upload
        	 // happened in that case.
        	 if(exists){
	 					showToast("File already exists in Digital Editions folder ,upload aborted!");
	 				}else{
	 					try {
		 					if(!DBFilesListActivity.stack.empty()){
		 						Log.i("DBFilesListActivity.stack.peek()","DBFilesListActivity.stack.peek()" +DBFilesListActivity.stack.peek());
		 					}
		 					// The stack can be empty here, and peek() would throw, so the refresh
		 					// is skipped.
		 					if(!DBFilesListActivity.stack.empty()){
		 					
		 				    // Network call on the UI thread; it refreshes the list of the folder
		 				    // the user is viewing.
		 				    Entry dirent = ApplicationSettingsActivity.mDBApi.metadata(DBFilesListActivity.stack.peek(), 1000, null, true, null); 
		 				    List<Entry> contents = null;
		 				    if (dirent.isDir) {
		 				    	contents = dirent.contents;

		 				    
		 				    }
		 				    ArrayList<String> files = new ArrayList<String>();
		 		            // Iterates dirent.contents directly, so it depends on the entry being
		 		            // a folder with its contents listed.
		 		            for (Entry ent : dirent.contents) {
		 		                files.add(ent.fileName());
		 		                Log.i("to filename ine",""+ ent.fileName());
		 		            }
		 				    if (DBFilesListActivity.stack.peek().contains(ApplicationSettingsActivity.DROPBOX_FOLDER)){
		 						DBFilesListActivity.insideDE = true;
		 				}else{
		 					DBFilesListActivity.insideDE = false;
		 				}
		 				    DBFilesListActivity.adapter = new DBFileListAdapter(DBFilesListActivity.dbFileListActivity,files,DBFilesListActivity.insideDE);
		 					DBFilesListActivity.dblistView.setAdapter(DBFilesListActivity.adapter);
		 					}
		 					else{
		 						Log.i("chackarisma gia to stack allios tha eskage gav gav","chackarisma gia to stack allios tha eskage gav gav");
		 					}
	 					} catch (DropboxException e) {}
	 		
	 					
	 					// Checked again because the refresh above may have been skipped or thrown.
	 					if(!DBFilesListActivity.stack.empty()){
	 						checkIfFirstPage(DBFilesListActivity.stack.peek().toString());
	 					}
	 					showToast("File successfully uploaded");
	 				}
           
        } else {
            // Couldn't upload it, so show an error
            showToast(mErrorMsg);
        }
    }

    /**
     * Hides the back button on the root folder and shows it elsewhere.
     */
    private void checkIfFirstPage(String currentStackValue) {
		String btnCheckString1;
		String btnCheckString2;
		String btnCheckString3;
		
		// Reads the stack directly; the parameter is not used.
		btnCheckString1 = DBFilesListActivity.stack.peek().toString();
		btnCheckString2 = "/";
		btnCheckString3 = "//";
		Log.i("stackpeek otan checkari gia to koympi sto resume",""+DBFilesListActivity.stack.peek().toString());
		// Both "/" and "//" count as the root, where there is no folder to go back to.
		if (btnCheckString1.equals(btnCheckString2) || btnCheckString1.equals(btnCheckString3)) {
			DBFilesListActivity.bckBtn.setVisibility(View.INVISIBLE);
		}else{
			DBFilesListActivity.bckBtn.setVisibility(View.VISIBLE);
		}
	}  
    
    /**
     * This method shows the given message
     * 
     * @param String - the message
     */
    private void showToast(String msg) {
        Toast error = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
        error.show();
    }
}
