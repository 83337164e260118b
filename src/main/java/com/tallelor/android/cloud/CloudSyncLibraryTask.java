package com.tallelor.android.cloud;

import android.os.AsyncTask;

import com.tallelor.android.activities.LibraryActivity;
import com.tallelor.android.util.Log;

import java.util.List;

/**
 * Sends the publisher's books to the cloud library off the UI thread; params[0] must be a String
 * and params[1] a List.
 */
public class CloudSyncLibraryTask extends AsyncTask<Object, Void, Boolean> {

	@Override
	protected Boolean doInBackground(Object... params) {
		// first param is the publisher (store name), second is the list of LibraryBeans
		return Cloud.syncLibrary((String) params[0], (List) params[1]);
	}
	
	protected void onPostExecute(Boolean result) {
		Log.d(this, getClass().getName() + ".onPostExecute");
		// Checks the library screen still exists before reporting the outcome.
		if ( LibraryActivity.getInstance() != null )
			LibraryActivity.getInstance().doneWithSyncLibrary(result);
	}	
	
}
