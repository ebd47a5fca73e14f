package com.mirabex.al_classes.types;

/**
 * Selectable value belonging to an order type through OrderType_Id; toString returns its name.
 */
public class Mobi_OrderTypeValue {
    public int OrderTypeValue_Id;
    public int OrderType_Id;
    public String OrderTypeValue_Name;

    @Override
    public String toString() {
        return OrderTypeValue_Name;
    }
}
