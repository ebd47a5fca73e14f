/*
 * Pairs an Android Location with an address string in two public mutable fields.
 */
package com.mirabex.mirabex;

import android.location.Location;

public class AddressLocation {
    public Location location;
    public String address;

    public AddressLocation(Location _location, String _address) {
        location = _location;
        address = _address;
    }
}
