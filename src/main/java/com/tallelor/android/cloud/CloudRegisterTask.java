package com.tallelor.android.cloud;

import android.os.AsyncTask;

import com.tallelor.android.activities.CloudRegisterActivity;
import com.tallelor.android.util.Log;

/**
 * Registers, then logs in with the same credentials, so a single task leaves the user signed in.
 */
public class CloudRegisterTask extends AsyncTask<String, Void, Boolean> {

	@Override
	protected Boolean doInBackground(String... params) {
		//first param is username, second is password, third is email, fourth is the first name and fifth the last name
		Cloud.register(params[0], params[1], params[2], params[3], params[4]);
		// Login runs whatever register did; its result alone is reported.
		Log.d(this, getClass().getName() + "login");
		return Cloud.login(params[0], params[1]);
	}
	
	protected void onPostExecute(Boolean result) {
		Log.d(this, getClass().getName() + ".onPostExecute");
		// Skips the callback if the register screen was closed meanwhile.
		if ( CloudRegisterActivity.getInstance() != null )
			CloudRegisterActivity.getInstance().doneWithRegister(result);
	}	
	
}
