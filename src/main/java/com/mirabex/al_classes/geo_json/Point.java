package com.mirabex.al_classes.geo_json;

/**
 * Point geometry stored as a single position array of doubles.
 */
public class Point extends Geometry {
    public double[] coordinates;
}
