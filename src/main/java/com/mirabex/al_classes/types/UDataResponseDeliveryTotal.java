/*
 * Extends BaseResponse with route totals: the client count plus quantity, volume, weight and
 * distance, the last four held as strings. Is_Empty is a separate flag next to the counts.
 */
package com.mirabex.al_classes.types;

import com.mirabex.al_classes.bases.BaseResponse;

public class UDataResponseDeliveryTotal extends BaseResponse {

    public boolean Is_Empty;
    public int Count_Comps;
    public String Qty;
    public String QtyV;
    public String QtyW;
    public String distance;

}
