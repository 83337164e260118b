package com.tallelor.android.dropbox;

import android.os.AsyncTask;

import com.tallelor.android.activities.DBFilesListActivity;
import com.tallelor.android.util.Log;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.exception.DropboxException;

import java.util.Stack;

/**
 * ClickTask2 class makes an API call to Dropbox and reads the metadata
 * of the folder on top of the given <i>Stack</i>, if the current path is a folder.
 * 
 */
public class ClickTask2 extends AsyncTask<Void, Long, Entry> {
	
	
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
	 public Stack<String> Stack;
	 public Integer checkFunc;
	 
 /**
  * This method provides the necessary initialization
  * 
  * @param api
  * @param tempCurrentPath
  * @param activity
  * @param Stack
  */
   public ClickTask2(DropboxAPI<?> api, String tempCurrentPath, DBFilesListActivity activity, Stack<String> Stack) {
       mDBApi = api;
       this.activity = activity;
       this.currentPath = tempCurrentPath;
       this.Stack = Stack;
   }

   
   /**
    * This method makes an API call to Dropbox and receives the files contained in the account.
    * The content of a folder is an Entry element(Dropbox SDK) , thus we need to pass the value
    * of the entry variable to the DBFilesListActivity. dirent1 is the content of the folder 
    * on top of the <i>Stack</i> variable.
    */
   @Override
   protected Entry doInBackground(Void... params) {
	   
	   Entry dirent = null;
	   Entry dirent1 = null;
       try {
            // A DropboxException here leaves dirent1 null, and the null is still handed to the
            // callback.
            dirent = mDBApi.metadata(currentPath, 0, null, true, null);							// dirent gets the metadata of current path
            // The top of the stack is only read when the current path is a folder; for a file the
            // result stays null.
            if (dirent.isDir) {
            	Log.i("Clicktask2","to stackpeek ine" + Stack.peek());  
            	// Stack.peek() throws EmptyStackException on an empty stack, which the
            	// DropboxException catch does not cover.
            	dirent1 = mDBApi.metadata(Stack.peek(), 0, null, true, null);			// file entry 
            	Log.i("task2","to dirent1 ine" + dirent1.fileName().toString());
            }
           
       } catch (DropboxException e) {
    	   e.printStackTrace();
       }
       return dirent1;
   }
   
   /**
    * This method closes the progress dialog and passes the content of a folder to the DBFilesListActivity.
    */
   @Override
   protected void onPostExecute(Entry dirent1) {
       			// The dialog is a static field of the activity, so it must already be showing
       			// before this task finishes.
       			DBFilesListActivity.mDialogActiv.dismiss();
             activity.dropboxCallbak2(dirent1);
   }   
}
