/*
 * Grid response that extends GridResponse with a list of URefsCurrency rows.
 */
package com.mirabex.al_classes.ui;

import com.mirabex.al_classes.bases.GridResponse;
import com.mirabex.al_classes.types.URefsCurrency;

import java.util.ArrayList;

public class URefsCurrencyUI extends GridResponse {
    /**
     * Null until something assigns it.
     */
    public ArrayList<URefsCurrency> rows;
}
