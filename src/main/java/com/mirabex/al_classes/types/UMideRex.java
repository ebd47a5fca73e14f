/*
 * Holds the access rights for one table, meaning whether it may be selected, exported or imported.
 * The nested TABLES enum ties named tables to their numeric Table_Id.
 */
package com.mirabex.al_classes.types;

public class UMideRex {
    /**
     * Each constant keeps its id in a private field set once by the enum constructor, and
     * getTable_Id reads it. For example, ROUTE_HEADER.getTable_Id() returns 10101.
     */
    public enum TABLES {
        ROUTE_HEADER(10101),
        ROUTE_DETAILS(10102),
        ROUTE_PRODS(10105),
        ORDERS(10806),
        ORDER_PRODS(10802),
        ORDER_DEBTS(10811);

        private int Table_Id;

        TABLES(int id) {
            Table_Id = id;
        }

        public int getTable_Id() {
            return Table_Id;
        }
    }

    public int Table_Id;
    public boolean CanSelect;
    public boolean CanExport;
    public boolean CanImport;

    /**
     * The parameters come in the order export, import, select, which differs from the field order.
     * Passing the flags by field position would swap CanSelect with the others.
     */
    public UMideRex(int table_id, boolean can_export, boolean can_import, boolean can_select) {
        Table_Id = table_id;
        CanSelect = can_select;
        CanExport = can_export;
        CanImport = can_import;
    }
}
