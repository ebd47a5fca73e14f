package com.mirabex.mirabex.maps;

/**
 * Inherits all behaviour and adds no members or overrides.
 */
public class DefaultMapFragment extends GoogleMapFragment {
    // right now it is just alias of GoogleMapFragment.
}
