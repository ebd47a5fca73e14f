package com.mirabex.al_classes.types;

import java.util.List;

/**
 * Month label together with its list of day entries.
 */
public class DocsList_Month {
    public String month;
    public List<DocsList_Day> days;
}
