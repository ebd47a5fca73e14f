package com.mirabex.al_classes.types;

/**
 * Stock quantity of one product for one direction; the constructor takes its arguments in field
 * order.
 */
public class Mobi_ProductRestStock {
    public int ComDirection_Id;
    public int Product_Id;
    public double RestStock_Qty;

    public Mobi_ProductRestStock(int comDirection_id, int product_id, double restStock_qty) {
        ComDirection_Id = comDirection_id;
        Product_Id = product_id;
        RestStock_Qty = restStock_qty;
    }
}
