package com.mirabex.al_classes.types;

/**
 * Photo file name linked to a position through pos_id.
 */
public class Position_Photo {
    public String file_name;
    public int pos_id;
}
