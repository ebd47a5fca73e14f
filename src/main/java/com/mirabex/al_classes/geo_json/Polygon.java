package com.mirabex.al_classes.geo_json;

/**
 * Polygon geometry stored as rings of positions in three nested levels of double arrays.
 */
public class Polygon extends Geometry {
    public double[][][] coordinates;
}
