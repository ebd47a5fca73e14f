package com.mirabex.al_classes.types;

/**
 * One day entry within a month: the day number and its comment text.
 */
public class DocsList_Day {
    public int day;
    public String comments;
}
