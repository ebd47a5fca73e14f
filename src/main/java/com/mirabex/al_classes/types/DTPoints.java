package com.mirabex.al_classes.types;

import com.mirabex.al_classes.bases.BaseResponse;
import com.mirabex.al_classes.geo_json.FeaturePointCollection;

/**
 * Reply that carries one point feature collection next to the error block.
 */
public class DTPoints extends BaseResponse {
    public FeaturePointCollection points;
}
