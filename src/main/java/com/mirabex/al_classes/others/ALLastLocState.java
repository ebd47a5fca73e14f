package com.mirabex.al_classes.others;

/**
 * Last known location, with position values as doubles and the remaining readings as floats.
 */
public class ALLastLocState {
    public double  Lat, Lng, Alt;
    public float   Acc, Spd, Bear;
    public String Time;
}
