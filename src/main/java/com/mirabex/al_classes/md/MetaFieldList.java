package com.mirabex.al_classes.md;

import com.mirabex.al_classes.bases.BaseResponse;

import java.util.ArrayList;

/**
 * Reply that carries the field metadata and the tab list used together to lay out a form.
 */
public class MetaFieldList  extends BaseResponse {
    public ArrayList<MetaField> FieldList;
    public ArrayList<MetaTabs> TabList;
}
