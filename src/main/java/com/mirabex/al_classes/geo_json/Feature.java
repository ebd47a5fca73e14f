/*
 * Base feature with a type string and properties stored as a list of string arrays.
 */
package com.mirabex.al_classes.geo_json;

import java.util.List;

public class Feature {
    public String type;
    public List<String[]> properties;
}
