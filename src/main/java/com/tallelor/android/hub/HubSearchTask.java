/*
 * Runs a product search off the main thread and hands the result to the catalog screen if one
 * exists. The params are, in order, two Strings and two Integers, which are passed unchanged to
 * Hub.getProducts.
 */
package com.tallelor.android.hub;

import android.os.AsyncTask;

import com.tallelor.android.activities.BooksCatalogActivity;
import com.tallelor.android.util.Log;
import com.tallelor.hub.client.ClientProduct;
import com.tallelor.hub.client.ClientSublist;

public class HubSearchTask extends AsyncTask<Object, Void, ClientSublist<ClientProduct>> {

    @Override
    protected ClientSublist<ClientProduct> doInBackground(Object... params) {
        return Hub.getProducts((String)params[0], (String)params[1], 
                ((Integer)params[2]).intValue(), ((Integer)params[3]).intValue());
    }

    @Override
    protected void onPostExecute(ClientSublist<ClientProduct> result) {
        Log.d(this, getClass().getName() + ".onPostExecute");
        // When no catalog screen instance is present, the search result is dropped.
        if (BooksCatalogActivity.getInstance() != null) {
            BooksCatalogActivity.getInstance().doneWithProductsSearch(result);
        }
    }
}
