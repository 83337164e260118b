package com.tallelor.android.dropbox;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.tallelor.android.activities.ApplicationSettingsActivity;
import com.tallelor.android.activities.DBFilesListActivity;
import com.tallelor.android.adapters.DBFileListAdapter;
import com.tallelor.android.util.Log;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;

import java.util.ArrayList;
import java.util.List;

/**
 * ClickTask3 class deletes the current path from Dropbox
 * and refreshes the file list of the folder on top of the stack.
 * 
 */
public class ClickTask3 extends AsyncTask<Void, Long, Void> {
	
	
	/**
	 * Dropbox API
	 */
	public DropboxAPI<?> mDBApi;
	
	public Context mContext;
	/**
	 * The calling activity
	 */
	public DBFilesListActivity activity;
	/**
	 * The current Path
	 */
	public String currentPath;
	
	 public static Boolean success;
	 
	 public ClickTask3(DropboxAPI<?> api, String tempCurrentPath, DBFilesListActivity activity,Context Context) {
	       mDBApi = api;
	       this.activity = activity;
	       this.currentPath = tempCurrentPath;
	       this.mContext = Context;
	   }
	 /**
	  * This method deletes the current path from Dropbox in the background 
	  * @param Void
	  */
   @Override
   protected Void doInBackground(Void... params) {
	   // True only once the delete went through; onPostExecute reports the outcome.
	   success = false;
       try {
            mDBApi.delete(currentPath);
            success = true;

       } catch (DropboxPartialFileException e) {
           e.printStackTrace();
       } catch (DropboxServerException e) {
           e.printStackTrace();
       } catch (DropboxIOException e) {
           e.printStackTrace();
       } catch (DropboxParseException e) {
           e.printStackTrace();
       } catch (DropboxException e) {
           e.printStackTrace();
       }
       return null;
   }
   
   /**
    *	This method closes the dialogs, makes an API call to Dropbox and receives the files contained
    * in the folder on top of the stack. The file names are shown in the list of the DBFilesListActivity
    * and a message about the deleted file appears on the screen.
    */
   @Override
   protected void onPostExecute(Void nothing) {
	    // Both static dialogs of the activity are dismissed, so both must have been created before
	    // this task runs.
	    DBFilesListActivity.mDialogActiv.dismiss();
	   DBFilesListActivity.dialog.dismiss();
    	Log.i("task3","to success ine" + success);
        success.booleanValue();
       	
    	try {

           // Network call made on the UI thread in onPostExecute; 1000 is the file limit passed to
           // the metadata request.
           Entry dirent = ApplicationSettingsActivity.mDBApi.metadata(DBFilesListActivity.stack.peek(), 1000, null, true, null);	// dirent gets the metadata values
           List<Entry> contents = null;
           if (dirent.isDir) {																	// if dirent is a directory				
                contents = dirent.contents;														//then get its contents

           }
           ArrayList<String> files = new ArrayList<String>();
           // Iterates dirent.contents directly, not the contents variable, so it relies on the
           // entry having contents.
           for (Entry ent : dirent.contents) {
               files.add(ent.fileName());
               Log.i("to filename ine",""+ent.fileName());
           }
           // The flag depends on a substring match, so any path that contains the folder name
           // counts as inside it.
           if (DBFilesListActivity.stack.peek().contains(ApplicationSettingsActivity.DROPBOX_FOLDER)){
       		DBFilesListActivity.insideDE = true;
       }else{
       	DBFilesListActivity.insideDE = false;
       }
           DBFilesListActivity.adapter = new DBFileListAdapter(DBFilesListActivity.dbFileListActivity,files,DBFilesListActivity.insideDE);
  			DBFilesListActivity.dblistView.setAdapter(DBFilesListActivity.adapter);

       } catch (DropboxException e) {}
     	
     	// Runs even when the refresh above threw, and peek() throws if the stack is empty.
     	checkIfFirstPage(DBFilesListActivity.stack.peek().toString());
   		Toast toast = Toast.makeText(mContext, success ? "file successfully deleted!" : "file could not be deleted!", Toast.LENGTH_LONG); //The first argument of the makeText function is the Context, which is what the Toast needs to process
   		toast.show();
   }
   
   /**
    * Hides the back button on the root folder and shows it elsewhere.
    */
   private void checkIfFirstPage(String currentStackValue) {
		String btnCheckString1;
		String btnCheckString2;
		String btnCheckString3;
		
		// Reads the stack directly; the currentStackValue parameter is not used.
		btnCheckString1 = DBFilesListActivity.stack.peek().toString();
		btnCheckString2 = "/";
		btnCheckString3 = "//";
		Log.i("stackpeek otan checkari gia to koympi sto resume",""+DBFilesListActivity.stack.peek().toString());
		// Both "/" and "//" are treated as the root, so the back button is hidden for either form.
		if (btnCheckString1.equals(btnCheckString2) || btnCheckString1.equals(btnCheckString3)) {
			DBFilesListActivity.bckBtn.setVisibility(View.INVISIBLE);
		}else{
			DBFilesListActivity.bckBtn.setVisibility(View.VISIBLE);
		}
	}  
}
