/*
 * Stand-in for the Google Play services location API (not the real library; Play services, a host
 * program on the device, cannot run here): the entry to its fused location client and settings
 * client, which hand on to the platform LocationManager's GPS provider.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
