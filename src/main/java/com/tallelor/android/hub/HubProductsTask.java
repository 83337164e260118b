/*
 * Fetches one page of a category's products off the UI thread, filtered by the selected tags, and
 * delivers it to the catalog activity if an instance exists; it is null on failure.
 */
package com.tallelor.android.hub;

import android.os.AsyncTask;

import com.tallelor.android.activities.BooksCatalogActivity;
import com.tallelor.android.util.Log;
import com.tallelor.hub.client.ClientCategory;
import com.tallelor.hub.client.ClientProduct;
import com.tallelor.hub.client.ClientSublist;

public class HubProductsTask extends AsyncTask<Object, Void, ClientSublist<ClientProduct>> {

	@Override
    protected ClientSublist<ClientProduct> doInBackground(Object... args) {        
        // Arguments must be a ClientCategory followed by start and max as Integers; a null Integer
        // throws when unboxed.
        return Hub.getProducts((ClientCategory) args[0], (Integer) args[1], (Integer) args[2]);
    }
 
    @Override
    protected void onPostExecute(ClientSublist<ClientProduct> result) {
		Log.d(this, getClass().getName() + ".onPostExecute");
    	if (BooksCatalogActivity.getInstance() != null) {
    		BooksCatalogActivity.getInstance().doneWithProducts(result);
    	}
    }
}
