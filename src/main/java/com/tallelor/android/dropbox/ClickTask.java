package com.tallelor.android.dropbox;

import android.os.AsyncTask;

import com.tallelor.android.activities.DBFilesListActivity;
import com.tallelor.android.util.Log;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.exception.DropboxException;

import java.util.Stack;

/**
 * ClickTask class makes an API call to Dropbox, reads the metadata
 * of the current path and hands it to the calling activity.
 * 
 */
public class ClickTask extends AsyncTask<Void, Long, Entry> {
	
	
	/**
	 * Dropbox API
	 */
	public DropboxAPI<?> mDBApi;
	/**
	 * The calling activity
	 */
	public DBFilesListActivity activity;
	/**
	 * The current Path
	 */
	public String currentPath;
	
	 public static Stack<String> stack;
	 public Integer position;
	 
	 public Integer checkFunc;

	 /**
	  * This method provides the necessary initialization
	  * 
	  * @param api
	  * @param tempCurrentPath
	  * @param activity
	  */
   public ClickTask(DropboxAPI<?> api, String tempCurrentPath, DBFilesListActivity activity) {
       mDBApi = api;
       this.activity = activity;
       this.currentPath = tempCurrentPath;
   }

   
   /**
    *	This method makes API call to Dropbox and receives the files contained in the current path.
    * The content of a folder is an Entry element(Dropbox SDK) , thus we need to pass the value
    * of the entry variable (dirent) to the DBFilesListActivity.
    */
   @Override
   protected Entry doInBackground(Void... params) {
	   // Stays null when the metadata call throws, so the callback must accept a null entry.
	   Entry dirent = null;
       try {
           Log.i("task1","to dirent ine" + mDBApi.metadata(currentPath, 0, null, true, null).fileName().toString());
           // A second metadata request for the same path; the logged call above already made one,
           // so each run costs two round trips.
           dirent = mDBApi.metadata(currentPath, 0, null, true, null);			// dirent gets the content of the current path
           
       } catch (DropboxException e) {
    	   e.printStackTrace();
       }
       return dirent;
   }
   

   /**
    * This method passes the content of a folder to the DBFilesListActivity.
    */
   @Override
   protected void onPostExecute(Entry dirent) {
        // Runs on the UI thread, which is why the activity is called here and not from
        // doInBackground.
        activity.dropboxCallbak1(dirent);
   }   
}
