package com.mirabex.al_classes.types;

/**
 * Flat product row with five price levels, five user fields, and filter and direction lists kept
 * as strings. Unlike Product, it has no helpers to split those strings and no id-based equality.
 */
public class Mobi_Products {

    public int Product_Id;
    public String Product_Name;
    public long Ext_Code;
    public String ExtStr_Code;
    public String UM;
    public double Price_Sale;
    public double Price_Sale2;
    public double Price_Sale3;
    public double Price_Sale4;
    public double Price_Sale5;
    public double Package_Qty;
    public String ProdUserField_1;
    public String ProdUserField_2;
    public String ProdUserField_3;
    public String ProdUserField_4;
    public String ProdUserField_5;
    public String ProductFilters;
    public String ComDirections;
    public int ProductGroup_Id;
}
