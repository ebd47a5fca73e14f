package com.mirabex.al_classes.types;

/**
 * Link row that ties a customer to a direction and its price list; the constructor takes its
 * arguments in field order.
 */
public class Mobi_CompsComDirections {
    public int Comp_Id;
    public int ComDirection_Id;
    public int PriceList_Id;

    public Mobi_CompsComDirections(int comp_id, int comDirection_id, int priceList_id) {
        Comp_Id = comp_id;
        ComDirection_Id = comDirection_id;
        PriceList_Id = priceList_id;
    }
}
