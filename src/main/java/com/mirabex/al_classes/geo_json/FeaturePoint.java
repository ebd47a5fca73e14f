/*
 * Point feature whose accessors read coordinates in GeoJSON order: index 0 is longitude and index
 * 1 is latitude.
 */
package com.mirabex.al_classes.geo_json;

public class FeaturePoint extends Feature {
    public Point geometry;

    public double get_Lat() {
        return geometry.coordinates[1];
    }
    public double get_Lng() {
        return geometry.coordinates[0];
    }
}
