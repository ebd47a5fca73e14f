/*
 * Reference entry for a currency with its id, code, full name and short name. toString shows the
 * short name.
 */
package com.mirabex.al_classes.types;

public class URefsCurrency {

    public int Currency_Id;
    public String Currency_Code;
    public String Currency_Name;
    public String Currency_ShortName;

    @Override
    public String toString() {
        // Returns the short name as is, so an instance without a short name prints as null.
        return Currency_ShortName;
    }
}
