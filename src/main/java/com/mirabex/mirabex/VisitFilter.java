package com.mirabex.mirabex;

/**
 * Which points of the current route are shown. The ordinal is what the preferences store and
 * matches the order of R.array.route_filter_values.
 */
public enum VisitFilter {
    ALL,
    NOT_VISITED,
    VISITED,
    FIRST_NOT_VISITED
}
