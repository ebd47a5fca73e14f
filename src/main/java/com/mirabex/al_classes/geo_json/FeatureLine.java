package com.mirabex.al_classes.geo_json;

/**
 * Feature whose geometry is a line made of coordinate positions.
 */
public class FeatureLine extends Feature {
    public LineString geometry;
}
