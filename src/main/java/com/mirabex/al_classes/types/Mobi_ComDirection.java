package com.mirabex.al_classes.types;

/**
 * Direction record exposed through IdentifiedName. getName and toString both return the name, so
 * converting it to a string shows ComDirection_Name.
 */
public class Mobi_ComDirection implements IdentifiedName {
    public int ComDirection_Id;
    public String ComDirection_Name;
    public long Ext_Code;

    @Override
    public int getId() {
        return ComDirection_Id;
    }

    @Override
    public String getName() {
        return ComDirection_Name;
    }

    @Override
    public String toString() {
        return ComDirection_Name;
    }
}
