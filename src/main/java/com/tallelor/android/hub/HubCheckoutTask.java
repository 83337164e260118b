/*
 * Places the order for the current basket off the UI thread and passes the result to the basket
 * activity, if an instance exists; the result is null when there is no session or the checkout
 * fails.
 */
package com.tallelor.android.hub;

import android.os.AsyncTask;

import com.tallelor.android.activities.StoreBasketActivity;
import com.tallelor.android.util.Log;
import com.tallelor.hub.media.OrderInfo;

public class HubCheckoutTask extends AsyncTask<Void, Void, OrderInfo> {

	@Override
    protected OrderInfo doInBackground(Void... args) {        
        return Hub.checkOut();
    }
 
    @Override
    protected void onPostExecute(OrderInfo result) {
		Log.d(this, getClass().getName() + ".onPostExecute");
    	if (StoreBasketActivity.getInstance() != null) {
    		StoreBasketActivity.getInstance().doneWithCheckout(result);
    	}
    }
}
