/*
 * Gives the two halves of an androidx string Pair readable accessors: first is the name, second
 * the value.
 */
package com.mirabex.mirabex;

import androidx.core.util.Pair;

public class NameValuePair extends Pair<String, String> {
    public NameValuePair(String name, String value) {
        super(name, value);
    }

    public String getName() {
        return first;
    }

    public String getValue() {
        return second;
    }
}
