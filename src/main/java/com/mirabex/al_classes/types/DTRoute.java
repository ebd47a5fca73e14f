package com.mirabex.al_classes.types;

import com.mirabex.al_classes.bases.BaseResponse;
import com.mirabex.al_classes.geo_json.FeatureLineCollection;
import com.mirabex.al_classes.geo_json.FeaturePointCollection;
import com.mirabex.al_classes.geo_json.FeaturePolygonCollection;

import java.util.List;

/**
 * Route reply that bundles point, detail point, line and polygon collections with route-level
 * properties and options. Each collection is a separate field and is typed to one geometry kind.
 * The properties use the same string-array list shape as Feature.
 */
public class DTRoute extends BaseResponse {
    public List<String[]> properties;
    public DTRouteOptions options;
    public FeaturePointCollection points;
    public FeaturePointCollection detail_points;
    public FeatureLineCollection lines;
    public FeaturePolygonCollection polygons;
}
