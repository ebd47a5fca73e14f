/*
 * Defines the queue table of coordinates recorded per comp that are waiting to be sent, as a
 * CREATE statement and column-name constants.
 */
package app.database;

public class CompsCoordsQueueTable {
    /**
     * In SQLite an INTEGER PRIMARY KEY id aliases the rowid, so an insert without an id gets one
     * assigned; lat and lng may be null, and sent starts at 0.
     */
    public static final String createTableSql = String.format("CREATE TABLE IF NOT EXISTS `%s` (\n" +
                    "`%s` INTEGER PRIMARY KEY, \n" +
                    "`%s` INTEGER NOT NULL, \n" +
                    "`%s` REAL, \n" +
                    "`%s` REAL, \n" +
                    "`%s` INTEGER NOT NULL DEFAULT 0);",
            CompsCoordsQueueTable.TABLE_NAME,
            CompsCoordsQueueTable.COL_ID,
            CompsCoordsQueueTable.COL_COMP_ID,
            CompsCoordsQueueTable.COL_LAT,
            CompsCoordsQueueTable.COL_LNG,
            CompsCoordsQueueTable.COL_SENT);

    public static final String TABLE_NAME = "comps_coords_queue";
    public static final String COL_ID = "id";
    public static final String COL_COMP_ID = "compid";
    public static final String COL_LAT = "lat";
    public static final String COL_LNG = "lng";
    public static final String COL_SENT = "sent";
}
