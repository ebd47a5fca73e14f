package com.mirabex.al_classes.types;

/**
 * Five sale price levels for one product within one price list.
 */
public class Mobi_ProductPriceLists {
    public int Product_Id;
    public int PriceList_Id;
    public double Price_Sale;
    public double Price_Sale2;
    public double Price_Sale3;
    public double Price_Sale4;
    public double Price_Sale5;
}
