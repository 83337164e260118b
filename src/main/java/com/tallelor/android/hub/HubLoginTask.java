/*
 * Logs in off the UI thread and sends the success flag to the login activity, or to the splash
 * screen activity when no login activity instance exists.
 */
package com.tallelor.android.hub;

import android.os.AsyncTask;

import com.tallelor.android.activities.LoginActivity;
import com.tallelor.android.activities.SplashScreenActivity;
import com.tallelor.android.util.Log;

public class HubLoginTask extends AsyncTask<String, Void, Boolean> {

	@Override
    protected Boolean doInBackground(String... args) {        
        // The first argument is the user name, the second the password.
        return Hub.login(args[0], args[1]);
    }
 
    @Override
    protected void onPostExecute(Boolean result) {
		Log.d(this, getClass().getName() + ".onPostExecute");
    	if (LoginActivity.getInstance() != null) {
    		LoginActivity.getInstance().doneWithLogin(result);
    	} else if (SplashScreenActivity.getInstance() != null) {
    		SplashScreenActivity.getInstance().doneWithLogin(result);
    	}
    }
}
