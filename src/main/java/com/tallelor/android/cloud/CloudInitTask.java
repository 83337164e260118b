/*
 * Runs Cloud.init off the UI thread and afterwards notifies the current SplashScreenActivity, if
 * any, that initialisation finished; no result is passed back.
 */
package com.tallelor.android.cloud;

import android.os.AsyncTask;

import com.tallelor.android.activities.SplashScreenActivity;
import com.tallelor.android.util.Log;

public class CloudInitTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		Cloud.init();
		return null;
	}
	
	protected void onPostExecute(Void result) {
		Log.d(this, getClass().getName() + ".onPostExecute");
		if ( SplashScreenActivity.getInstance() != null )
			SplashScreenActivity.getInstance().doneWithCloudInit();
	}	
	
}
