/*
 * Stand-in for the Google Maps Android API (see MapView.java).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
