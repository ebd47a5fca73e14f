/*
 * Pairs a route id with its visited positions, which are held as a single string.
 */
package com.mirabex.al_classes.types;

public class Visited_Positions {
    public int Route_Id;
    public String Positions;
}
