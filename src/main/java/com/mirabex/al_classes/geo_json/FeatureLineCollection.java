package com.mirabex.al_classes.geo_json;

import java.util.List;

/**
 * Collection that holds only line features, following the GeoJSON collection shape.
 */
public class FeatureLineCollection extends FeatureCollection {
    public List<FeatureLine> features;
}
