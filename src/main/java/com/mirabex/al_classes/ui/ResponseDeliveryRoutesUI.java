package com.mirabex.al_classes.ui;

import com.mirabex.al_classes.bases.GridResponse;
import com.mirabex.al_classes.types.ResponseDeliveryRoutes;

import java.util.ArrayList;

public class ResponseDeliveryRoutesUI extends GridResponse {
    /**
     * Starts as an empty list, so a new instance iterates without null checks.
     */
    public ArrayList<ResponseDeliveryRoutes> rows = new ArrayList<>();
}
