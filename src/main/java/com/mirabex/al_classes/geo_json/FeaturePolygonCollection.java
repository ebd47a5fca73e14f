package com.mirabex.al_classes.geo_json;

import java.util.List;

/**
 * Collection that holds only polygon features, following the GeoJSON collection shape.
 */
public class FeaturePolygonCollection extends FeatureCollection {
    public List<FeaturePolygon> features;
}
