/*
 * Runs Hub.init off the UI thread, then tells the splash screen activity it is done; init reports
 * no errors, so it is told even when loading failed.
 */
package com.tallelor.android.hub;

import android.os.AsyncTask;

import com.tallelor.android.activities.SplashScreenActivity;
import com.tallelor.android.util.Log;

public class HubInitTask extends AsyncTask<Void, Void, Void> {

	@Override
    protected Void doInBackground(Void... args) {        
        Hub.init();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
		Log.d(this, getClass().getName() + ".onPostExecute");
    	if (SplashScreenActivity.getInstance() != null) {
    		SplashScreenActivity.getInstance().doneWithHubInit();
    	}
    }
}
