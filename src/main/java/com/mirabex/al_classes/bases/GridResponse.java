package com.mirabex.al_classes.bases;

/**
 * Paged reply holding page number, total and record counts, plus the error block.
 */
public class GridResponse extends BaseResponse {
    public int page;
    public int total;
    public int records;
}
