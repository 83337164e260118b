/*
 * Uploads a book's notes via Cloud.uploadNotes off the UI thread and reports the Boolean result to
 * the current ReaderActivity, if one exists.
 */
package com.tallelor.android.cloud;

import android.os.AsyncTask;

import com.tallelor.android.util.Log;
import com.tallelor.cloud.common.bean.Book;

import gr.alverix.android.reader.ReaderActivity;

import java.util.List;

public class CloudUploadNotesTask extends AsyncTask<Object, Void, Boolean> {

	/**
	 * The params must be a String, a Book and a List in that order, or the casts below throw
	 * ClassCastException.
	 */
	@Override
	protected Boolean doInBackground(Object... params) {
		// first param is the book hash and second book, third list of notes
		return Cloud.uploadNotes((String) params[0], (Book) params[1], (List) params[2]);
	}
	
	protected void onPostExecute(Boolean result) {
		Log.d(this, getClass().getName() + ".onPostExecute");
		if ( ReaderActivity.getInstance() != null )
			ReaderActivity.getInstance().doneWithUploadNotes(result);
	}	
	
}
