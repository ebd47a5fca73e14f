/*
 * Tab identifier and display name, listed alongside the fields in MetaFieldList.
 */
package com.mirabex.al_classes.md;

public class MetaTabs {
    public int   tab_id;
    public String tab_name;
}
