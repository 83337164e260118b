/*
 * Reports an order's status to the server off the UI thread; failures are only logged.
 */
package com.tallelor.android.hub;

import android.os.AsyncTask;

import com.tallelor.hub.media.OrderInfo;

public class HubCheckoutStatusTask extends AsyncTask<Object, Void, Void> {

	@Override
    protected Void doInBackground(Object... args) {        
        // Arguments must be an OrderInfo followed by a String.
        Hub.checkOutComplete((OrderInfo) args[0], (String) args[1]);
        return null;
    }
}
