/*
 * Grid response with RequestDeliveryComps rows plus one string and several numeric fields.
 */
package com.mirabex.al_classes.ui;

import com.mirabex.al_classes.bases.GridResponse;
import com.mirabex.al_classes.types.RequestDeliveryComps;

import java.util.List;

public class RequestDeliveryCompsUI extends GridResponse {

    /**
     * Null until assigned.
     */
    public List<RequestDeliveryComps> rows;
    public String LastGetData;
    /**
     * Comps defaults to 0 and the three doubles to 0.0 when not set.
     */
    public int Comps;
    public double Qty;
    public double QtyV;
    public double QtyW;
}
