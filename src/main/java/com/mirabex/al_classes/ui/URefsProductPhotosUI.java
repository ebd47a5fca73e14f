/*
 * Grid response that extends GridResponse with a list of URefsProductPhotos rows.
 */
package com.mirabex.al_classes.ui;

import com.mirabex.al_classes.bases.GridResponse;
import com.mirabex.al_classes.types.URefsProductPhotos;

import java.util.List;

public class URefsProductPhotosUI  extends GridResponse {
    /**
     * Null until something assigns it.
     */
    public List<URefsProductPhotos> rows;
}
