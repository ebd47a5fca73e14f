package com.mirabex.al_classes.types;

import com.mirabex.al_classes.bases.BaseResponse;

import java.util.List;

/**
 * Reply that lists months, each holding its days, plus the error block.
 */
public class DocsList extends BaseResponse {
    public List<DocsList_Month> months;
}
