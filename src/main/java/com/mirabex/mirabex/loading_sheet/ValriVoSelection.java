/*
 * Plain holder of selection values for one route: the constructor takes the route id and sets the
 * other fields to starting values, except warehouseName.
 */
package com.mirabex.mirabex.loading_sheet;

public class ValriVoSelection {
    /**
     * productGroupId starts at -1. searchText and productFilterIds stay null until assigned.
     */
    public int routeId;
    public int productGroupId;
    public int[] productFilterIds;
    public boolean notLoadedOnly;
    public String searchText;
    /**
     * The constructor leaves this unset, so it stays null until assigned.
     */
    public String warehouseName;

    public ValriVoSelection(int _routeId)
    {
        routeId = _routeId;
        searchText = null;
        productGroupId = -1;
        notLoadedOnly = false;
        productFilterIds = null;
    }
}
