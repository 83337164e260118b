/*
 * Runs a four-field cloud search off the UI thread via Cloud.search, then hands the matching books
 * to the current BooksCloudActivity on the UI thread; if no instance exists the list is discarded.
 */
package com.tallelor.android.cloud;

import android.os.AsyncTask;

import com.tallelor.android.activities.BooksCloudActivity;
import com.tallelor.android.util.Log;
import com.tallelor.cloud.common.bean.Book;

import java.util.List;

public class CloudSearchTask extends AsyncTask<String, Void, List<Book>> {

	@Override
	protected List<Book> doInBackground(String... params) {
		// the terms for ISBN, author, title and text, in that order
		return Cloud.search(params[0], params[1], params[2], params[3]);
	}
	
	protected void onPostExecute(List<Book> result) {
		Log.d(this, getClass().getName() + ".onPostExecute");
		if ( BooksCloudActivity.getInstance() != null )
			BooksCloudActivity.getInstance().doneWithSearch(result);
	}	
	
}
