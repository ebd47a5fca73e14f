package com.mirabex.al_classes.types;

/**
 * Price list with an id, a name and a numeric external code.
 */
public class Mobi_PriceList {
    public int PriceList_Id;
    public String PriceList_Name;
    public long Ext_Code;
}
