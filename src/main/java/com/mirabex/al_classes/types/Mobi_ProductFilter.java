package com.mirabex.al_classes.types;

/**
 * Product filter exposed through IdentifiedName. getName and toString both return
 * ProductFilter_Name.
 */
public class Mobi_ProductFilter implements IdentifiedName {
    public int ProductFilter_Id;
    public String ProductFilter_Name;
    public long Ext_Code;

    /**
     * Selection state kept on the object itself; it stays false until a caller sets it.
     */
    public boolean checked = false;

    @Override
    public int getId() {
        return ProductFilter_Id;
    }

    @Override
    public String getName() {
        return ProductFilter_Name;
    }

    @Override
    public String toString() {
        return ProductFilter_Name;
    }
}
