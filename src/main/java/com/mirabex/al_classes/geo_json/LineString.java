package com.mirabex.al_classes.geo_json;

/**
 * Line geometry stored as an array of positions, each position a double array.
 */
public class LineString extends Geometry {
    public double[][] coordinates;
}
