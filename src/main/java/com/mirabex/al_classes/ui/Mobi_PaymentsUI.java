/*
 * Grid response that extends GridResponse with a list of Mobi_Payments rows.
 */
package com.mirabex.al_classes.ui;

import com.mirabex.al_classes.bases.GridResponse;
import com.mirabex.al_classes.types.Mobi_Payments;

import java.util.ArrayList;

public class Mobi_PaymentsUI extends GridResponse {
    /**
     * Not initialized, so it stays null until assigned.
     */
    public ArrayList<Mobi_Payments> rows;
}
