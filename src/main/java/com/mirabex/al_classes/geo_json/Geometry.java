package com.mirabex.al_classes.geo_json;

/**
 * Base geometry that carries only the GeoJSON type string; subclasses add the coordinates.
 */
public class Geometry {
    public String type;
}
