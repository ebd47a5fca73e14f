package com.mirabex.al_classes.geo_json;

import java.util.List;

/**
 * Collection that holds only point features, following the GeoJSON collection shape.
 */
public class FeaturePointCollection extends FeatureCollection {
    public List<FeaturePoint> features;
}
