package com.mirabex.al_classes.geo_json;

/**
 * Feature whose geometry is a polygon made of rings of positions.
 */
public class FeaturePolygon extends Feature {
    public Polygon geometry;
}
