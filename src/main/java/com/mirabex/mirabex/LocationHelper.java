/*
 * Contract for a location source: check the location setting, initialise with callbacks, start
 * updates (optionally to a given listener), stop them, and read the last known fix.
 */
package com.mirabex.mirabex;

import android.location.Location;
import android.location.LocationListener;

public interface LocationHelper {
    public static final int LOCATION_SETTINGS_REQUEST = 199;


    boolean checkLocationSetting();
    boolean init(LocationCallbacks callbacks);
    void requestLocationUpdates();
    void requestLocationUpdates(LocationListener locationListener);
    void stopLocationUpdates();
    Location getLastKnownLocation();
}
