/*
 * Stand-in for the Google Maps Android API (see ../MapView.java): an error of the map service.
 */
package com.google.android.gms.maps.model;

public class RuntimeRemoteException extends RuntimeException {
    public RuntimeRemoteException(String message) {
        super(message);
    }
}
