/*
 * Indexes field metadata by name so callers can look up a field and test whether it is visible.
 * The list constructor fills the map once. getField and isFieldVisible then read from it. A name
 * with no entry counts as visible.
 */
package com.mirabex.al_classes.md;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MetaFieldListMap extends HashMap<String, MetaField> {

    public MetaFieldListMap() {
    }

    /**
     * A later entry with a duplicate name replaces the earlier one, so the last field with that
     * name wins.
     */
    public MetaFieldListMap(ArrayList<MetaField> fl) {
        for (MetaField metaField : fl) {
            this.put(metaField.name, metaField);
        }
    }

    public Iterator<String> getFNameIterator() {
        return this.keySet().iterator();
    }

    /**
     * Returns null for a name with no entry, and also returns null if the lookup throws.
     */
    public MetaField getField(String fname) {
        MetaField result;
        try {
            result = this.get(fname);
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    /**
     * Uses the same bit-4 test as MetaField.isVisible, but returns true when the name is unknown.
     */
    public boolean isFieldVisible(String fname) {
        MetaField mf = getField(fname);
        if (mf == null)
            return true;
        else
            return ((mf.hide & 4) == 4) ? false : true;
    }

}
