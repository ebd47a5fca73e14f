/*
 * Stand-in for the Play services location settings response (see LocationServices.java): the
 * answer that the settings are met.
 */
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
