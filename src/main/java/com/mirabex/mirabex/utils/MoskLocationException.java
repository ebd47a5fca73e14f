/*
 * A checked exception whose message embeds the string form of the given location, including "null"
 * when none is given.
 */
package com.mirabex.mirabex.utils;

import android.location.Location;

public class MoskLocationException extends Exception {

    public MoskLocationException(Location lastKnownLocation) {
        super(String.format("Mosk location detected:%s", lastKnownLocation));
    }
}
