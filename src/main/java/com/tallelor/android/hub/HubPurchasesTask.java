/*
 * Loads the user's purchases off the UI thread and delivers them to the library activity, or to
 * the cloud grid activity when no library instance exists; the result is null without a session or
 * on failure.
 */
package com.tallelor.android.hub;

import android.os.AsyncTask;

import com.tallelor.android.activities.LibraryActivity;
import com.tallelor.android.cosmobooks.CloudGridActivity;
import com.tallelor.android.util.Log;
import com.tallelor.hub.client.ClientPurchase;
import com.tallelor.hub.client.ClientSublist;

public class HubPurchasesTask extends AsyncTask<Object, Void, ClientSublist<ClientPurchase>> {

	@Override
    protected ClientSublist<ClientPurchase> doInBackground(Object... args) {        
        // Arguments are start and count as Integers; after the first successful fetch Hub returns
        // its cached list whatever they are.
        return Hub.getPurchases((Integer) args[0], (Integer) args[1]);
    }
 
    @Override
    protected void onPostExecute(ClientSublist<ClientPurchase> result) {
		Log.d(this, getClass().getName() + ".onPostExecute");
    	if (LibraryActivity.getInstance() != null) {
    		LibraryActivity.getInstance().doneWithPurchases(result);
    	} else if (CloudGridActivity.getCloudInstance() != null) {
    		CloudGridActivity.getCloudInstance().doneWithPurchases(result);
    	}
    }
}
