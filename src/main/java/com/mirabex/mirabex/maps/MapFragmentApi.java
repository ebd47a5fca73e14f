/*
 * Declares map operations callers use: clearing and drawing, starting and ending a GPS location
 * search, focus mode and phone-location drawing.
 */
package com.mirabex.mirabex.maps;

import android.location.LocationManager;

public interface MapFragmentApi {
    void clear();
    void draw(boolean updateDetails);
    void startNewComp(LocationManager locationManager);
    void endNewComp(LocationManager locationManager);
    void drawCurrentState(boolean _bug_param);
    void setMapEntryMode(MapFocusMode mapEntryMode);
    void startDrawPhoneLocation();
}
