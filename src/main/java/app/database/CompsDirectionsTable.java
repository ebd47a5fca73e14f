/*
 * Defines the table linking each comp id to a com_direction id and a pricelist id.
 */
package app.database;

public class CompsDirectionsTable {
    /**
     * The key (comp_id, com_direction_id) allows one pricelist id per pair, and without IF NOT
     * EXISTS the statement errors when the table already exists.
     */
    public static final String createTableSql = String.format("CREATE TABLE `%s` ( `%s` INTEGER,  `%s` INTEGER,  `%s` INTEGER,  PRIMARY KEY(%s, %s));)",
            CompsDirectionsTable.TABLE_NAME,
            CompsDirectionsTable.COL_COMP_ID,
            CompsDirectionsTable.COL_COM_DIRECTION_ID,
            CompsDirectionsTable.COL_PRICELIST_ID,
            CompsDirectionsTable.COL_COMP_ID,
            CompsDirectionsTable.COL_COM_DIRECTION_ID);

    public static final String TABLE_NAME = "CompsComDirections";
    public static final String COL_COMP_ID = "comp_id";
    public static final String COL_COM_DIRECTION_ID = "com_direction_id";
    public static final String COL_PRICELIST_ID = "pricelist_id";
}
