/*
 * Downloads notes off the UI thread via Cloud.downloadNotes, with params[0] a String and params[1]
 * a Boolean, then passes the list to the live ReaderActivity, or drops it if none exists.
 */
package com.tallelor.android.cloud;

import android.os.AsyncTask;

import com.tallelor.android.util.Log;
import com.tallelor.cloud.common.bean.NoteBean;

import gr.alverix.android.reader.ReaderActivity;

import java.util.List;

public class CloudDownloadNotesTask extends AsyncTask<Object, Void, List<NoteBean>> {

	@Override
	protected List<NoteBean> doInBackground(Object... params) {
		return Cloud.downloadNotes((String) params[0], (Boolean) params[1]);
	}
	
	protected void onPostExecute(List<NoteBean> result) {
		Log.d(this, getClass().getName() + ".onPostExecute");
		if ( ReaderActivity.getInstance() != null )
			ReaderActivity.getInstance().doneWithDownloadNotes(result);
	}	
	
}
