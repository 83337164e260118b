// Stands in for com.ralnevan.sdk.location.LocationManger of the Ralnevan SDK 2.3: no repeating location upload without a server.
package com.ralnevan.sdk.location;

import android.content.Context;

public class LocationManger {

    public static void startRepeatingUpdate(Context context) {
    }
}
