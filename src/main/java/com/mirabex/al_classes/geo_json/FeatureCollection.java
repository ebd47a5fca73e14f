package com.mirabex.al_classes.geo_json;

/**
 * Abstract root of the typed feature collections; each subclass adds its own typed features list.
 */
public abstract class FeatureCollection {
    public String type;
}
