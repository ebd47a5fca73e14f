package com.mirabex.al_classes.types;

/**
 * Order type; toString returns its name, and it carries a Show_Fields string.
 */
public class Mobi_OrderType {
    public int OrderType_Id;
    public long Ext_Code;
    public String OrderType_Name;
    public String Show_Fields;

    @Override
    public String toString() {
        return OrderType_Name;
    }
}
