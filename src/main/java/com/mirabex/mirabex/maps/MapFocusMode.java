package com.mirabex.mirabex.maps;

/**
 * Where the map puts the camera when it draws the route: nowhere in particular (the saved camera,
 * else the whole route), on the current point, or fitted to the whole route.
 */
public enum MapFocusMode {
    NONE,
    CURRENT_POINT,
    FIT_ROUTE
}
