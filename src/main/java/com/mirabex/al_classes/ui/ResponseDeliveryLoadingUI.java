package com.mirabex.al_classes.ui;

import com.mirabex.al_classes.bases.GridResponse;
import com.mirabex.al_classes.types.ResponseDeliveryLoading;

import java.util.List;

public class ResponseDeliveryLoadingUI extends GridResponse {
    /**
     * No initializer, so it stays null until assigned. Check before iterating.
     */
    public List<ResponseDeliveryLoading> rows;
}
