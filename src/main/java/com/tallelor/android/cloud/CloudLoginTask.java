/*
 * Logs in through Cloud.login on a background thread and reports the Boolean outcome to the
 * current CloudLoginActivity on the UI thread, skipping the callback when that activity has no
 * instance.
 */
package com.tallelor.android.cloud;

import android.os.AsyncTask;

import com.tallelor.android.activities.CloudLoginActivity;
import com.tallelor.android.util.Log;

public class CloudLoginTask extends AsyncTask<String, Void, Boolean> {

	@Override
	protected Boolean doInBackground(String... params) {
		// first param is the username, second is the password
		return Cloud.login(params[0], params[1]);
	}
	
	protected void onPostExecute(Boolean result) {
		Log.d(this, getClass().getName() + ".onPostExecute");
		if ( CloudLoginActivity.getInstance() != null )
			CloudLoginActivity.getInstance().doneWithLogin(result);
	}	
	
}
