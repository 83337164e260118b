// Stands in for com.ralnevan.sdk.api.RalnevanLocation of the Ralnevan SDK 2.3: answers with the device's last known location.
package com.ralnevan.sdk.api;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class RalnevanLocation {

    private final Context context;

    public RalnevanLocation(Context context) {
        this.context = context;
    }

    public void updateLocation(int timeoutMs, LocationUpdateListener listener) {
        Location best = null;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            // no location permission: no fix
        }
        listener.onUpdateComplete(best != null, best);
    }

    public interface LocationUpdateListener {
        void onUpdateComplete(boolean success, Location location);
    }
}
