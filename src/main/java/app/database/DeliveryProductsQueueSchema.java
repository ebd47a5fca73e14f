/*
 * Names the DeliveryProductsQueue table and its columns, and builds its CREATE statement from
 * them. Quantities come in pairs, a current and a new value for each of qty, qty_v and qty_w, and
 * each row also has issued and sent integers. No column is NOT NULL or has a default, so an insert
 * may leave any of them null.
 */
package app.database;

public class DeliveryProductsQueueSchema {

    public static final String tableName = "DeliveryProductsQueue";

    public static final String routeIdColumn = "routeid";
    public static final String posIdColumn = "posid";
    public static final String compIdColumn = "compid";
    public static final String prodIdColumn = "prodid";
    public static final String prodNameColumn = "prodname";
    public static final String extCodeColumn = "ext_code";
    public static final String extStrCodeColumn = "extstr_code";
    public static final String operColumn = "oper";
    public static final String qtyColumn = "qty";
    public static final String newQtyColumn = "new_qty";
    public static final String qtyVColumn = "qty_v";
    public static final String newQtyVColumn = "new_qty_v";
    public static final String qtyWColumn = "qty_w";
    public static final String newQtyWColumn = "new_qty_w";
    public static final String issuedColumn = "issued";
    public static final String sentColumn = "sent";

    /**
     * There is no IF NOT EXISTS, so this statement throws if the table already exists and fits
     * only first-time creation. The four trailing arguments repeat routeid, posid, compid and
     * prodid as the composite key, so each combination of those four ids holds at most one row.
     */
    public static final String createDeliveryProductsQueueSql = String.format("CREATE TABLE `%s` (" +
                    " `%s` INTEGER, " + // routeid
                    " `%s` INTEGER, " + // posid
                    " `%s` INTEGER, " + // compid
                    " `%s` INTEGER, " + // prodid
                    " `%s` TEXT, " + // prodname
                    " `%s` INTEGER, " + // ext_code
                    " `%s` TEXT, " + // extstr_code
                    "`%s` TEXT, " + // oper
                    "`%s` REAL, " + // qty
                    "`%s` REAL, " + // new_qty
                    "`%s` REAL, " + // qty_v
                    "`%s` REAL, " + // new_qty_v
                    "`%s` REAL, " + // qty_w
                    "`%s` REAL, " + // new_qty_w
                    "`%s` INTEGER, " + // issued
                    "`%s` INTEGER, " + // sent
                    "PRIMARY KEY(%s, %s, %s, %s));)",
            tableName,
            routeIdColumn,
            posIdColumn,
            compIdColumn,
            prodIdColumn,
            prodNameColumn,
            extCodeColumn,
            extStrCodeColumn,
            operColumn,
            qtyColumn,
            newQtyColumn,
            qtyVColumn,
            newQtyVColumn,
            qtyWColumn,
            newQtyWColumn,
            issuedColumn,
            sentColumn,
            routeIdColumn,
            posIdColumn,
            compIdColumn,
            prodIdColumn);
}
