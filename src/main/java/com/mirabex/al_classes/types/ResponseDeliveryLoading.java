/*
 * Records a loaded quantity for a route, position and client in count, volume and weight. A
 * Product_Id of 0 marks the overall load rather than the load for one product.
 */
package com.mirabex.al_classes.types;

public class ResponseDeliveryLoading {

    public int Route_Id;
    public int Product_Id; // if (0, then general)
    public int Pos_Ident;
    public int Comp_Id;
    public double Load_Qty;
    public double Load_QtyV;
    public double Load_QtyW;
}
