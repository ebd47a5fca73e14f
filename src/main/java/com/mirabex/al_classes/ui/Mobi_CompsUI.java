/*
 * Grid response that extends GridResponse with a list of Mobi_Comps rows.
 */
package com.mirabex.al_classes.ui;

import com.mirabex.al_classes.bases.GridResponse;
import com.mirabex.al_classes.types.Mobi_Comps;

import java.util.ArrayList;

public class Mobi_CompsUI extends GridResponse {
    /**
     * Starts as an empty list rather than null.
     */
    public ArrayList<Mobi_Comps> rows = new ArrayList<>();
}
