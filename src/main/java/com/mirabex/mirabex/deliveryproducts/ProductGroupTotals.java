/*
 * Sums one product group's new quantities and their sale amounts as products are added.
 */
package com.mirabex.mirabex.deliveryproducts;

public class ProductGroupTotals {
    public int groupId;
    public String groupName;
    public double newQtyTotal;
    public double newQtyVTotal;
    public double newQtyWTotal;
    public double newAmountTotal;
    public double newAmountVTotal;
    public double newAmountWTotal;

    public ProductGroupTotals(int groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    /**
     * Each amount is quantity times Price_Sale: New_Qty 2 at price 1.5 adds 3.0 to newAmountTotal.
     */
    public void add(DeliveryProduct product) {
        newQtyTotal += product.New_Qty;
        newQtyVTotal += product.New_QtyV;
        newQtyWTotal += product.New_QtyW;
        newAmountTotal += (product.New_Qty * product.Price_Sale);
        newAmountVTotal += (product.New_QtyV * product.Price_Sale);
        newAmountWTotal += (product.New_QtyW * product.Price_Sale);
    }
}
