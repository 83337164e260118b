/*
 * Loads categories off the UI thread, the children of the given category or the department's
 * top-level ones for null, and hands the list to the catalog activity if an instance exists.
 */
package com.tallelor.android.hub;

import android.os.AsyncTask;

import com.tallelor.android.activities.BooksCatalogActivity;
import com.tallelor.android.util.Log;
import com.tallelor.hub.client.ClientCategory;

import java.util.List;

public class HubCategoriesTask extends AsyncTask<ClientCategory, Void, List<ClientCategory>> {

	@Override
    protected List<ClientCategory> doInBackground(ClientCategory... args) {        
        // Only the first argument is used.
        return Hub.getCategories(args[0]);
    }
 
    @Override
    protected void onPostExecute(List<ClientCategory> result) {
		Log.d(this, getClass().getName() + ".onPostExecute");
    	if (BooksCatalogActivity.getInstance() != null) {
    		BooksCatalogActivity.getInstance().doneWithCategories(result);
    	}
    }
}
