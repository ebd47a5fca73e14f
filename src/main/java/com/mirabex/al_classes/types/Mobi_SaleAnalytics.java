package com.mirabex.al_classes.types;

/**
 * Last sale date and quantity of a product for one customer and direction.
 */
public class Mobi_SaleAnalytics {
    public int ComDirection_Id;
    public int Comp_Id;
    public int Product_Id;
    public String Sale_LastDate;
    public double Sale_Qty;

    /**
     * Takes comp_id before comDirection_id, the reverse of field order, so callers must pass the
     * customer id first.
     */
    public Mobi_SaleAnalytics(int comp_id, int comDirection_id, int product_id, String sale_lastdate, double sale_qty) {
        ComDirection_Id = comDirection_id;
        Comp_Id = comp_id;
        Product_Id = product_id;
        Sale_LastDate = sale_lastdate;
        Sale_Qty = sale_qty;
    }
}
