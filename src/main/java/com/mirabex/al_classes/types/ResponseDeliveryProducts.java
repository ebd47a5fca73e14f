/*
 * One product line within a client stop. The quantities from the request sit beside the new
 * quantities in the same three measures, together with the sale price and an issued flag.
 */
package com.mirabex.al_classes.types;

public class ResponseDeliveryProducts {

    public int Product_Id;
    public double Qty;
    public double QtyV;
    public double QtyW;
    public boolean Is_Issued; // из предыдущего ответа
    public double Price_Sale;
    public double New_Qty;
    public double New_QtyV;
    public double New_QtyW;
}
