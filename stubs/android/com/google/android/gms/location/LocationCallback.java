/*
 * Stand-in for the Play services location callback (see LocationServices.java): the client calls
 * it with each fix.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
