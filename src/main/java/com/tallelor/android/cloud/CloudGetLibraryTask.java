/*
 * Fetches the cloud book list through Cloud.getCloudBooks on a background thread, then, back on
 * the UI thread, delivers it to the current LibraryActivity; with no live instance the result is
 * discarded.
 */
package com.tallelor.android.cloud;

import android.os.AsyncTask;

import com.tallelor.android.activities.LibraryActivity;
import com.tallelor.android.util.Log;
import com.tallelor.cloud.common.bean.LibraryBean;

import java.util.List;

public class CloudGetLibraryTask extends AsyncTask<Void, Void, List<LibraryBean>> {

	@Override
	protected List<LibraryBean> doInBackground(Void... params) {
		return Cloud.getCloudBooks();
	}
	
	protected void onPostExecute(List<LibraryBean> result) {
		Log.d(this, getClass().getName() + ".onPostExecute");
		if ( LibraryActivity.getInstance() != null )
			LibraryActivity.getInstance().doneWithGetLibrary(result);
	}	
	
}
