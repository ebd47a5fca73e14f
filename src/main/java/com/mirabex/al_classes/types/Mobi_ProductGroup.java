package com.mirabex.al_classes.types;

/**
 * Product group exposed through IdentifiedName. getName and toString both return
 * ProductGroup_Name.
 */
public class Mobi_ProductGroup implements IdentifiedName {
    public int ProductGroup_Id;
    public String ProductGroup_Name;

    @Override
    public int getId() {
        return ProductGroup_Id;
    }

    @Override
    public String getName() {
        return ProductGroup_Name;
    }

    @Override
    public String toString() {
        return ProductGroup_Name;
    }
}
