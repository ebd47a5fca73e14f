/*
 * Order property option; toString returns its name.
 */
package com.mirabex.al_classes.types;

public class Mobi_OrderProperty {
    /**
     * Id value that means no property is selected.
     */
    public static final int NOT_SELECTED = -1;

    public int OrderProperty_Id;
    public String OrderProperty_Name;

    @Override
    public String toString() {
        return OrderProperty_Name;
    }
}
