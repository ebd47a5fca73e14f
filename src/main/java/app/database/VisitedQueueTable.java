/*
 * Defines the queue of visit records, one per route, position and comp. Each record holds a
 * visited flag, a location fix with accuracy, times and a sent flag, and an index supports lookups
 * by that sent flag.
 */
package app.database;

public class VisitedQueueTable {
    /**
     * The key (Route_id, Pos_id, Comp_id) admits one row per triple; LogTime is NOT NULL with no
     * default, so every insert must supply it, while Visited and Sent start at 0.
     */
    public static final String createTableSql = String.format("CREATE TABLE `%s` ( `%s` INTEGER NOT NULL, `%s` INTEGER NOT NULL, "+
                    " `%s` INTEGER NOT NULL, "+
                    " `%s` INTEGER NOT NULL DEFAULT 0, "+
                    " `%s` REAL, `%s` REAL, `%s` INTEGER, `%s` REAL, `%s` INTEGER NOT NULL DEFAULT 0, "+
                    "`%s` INTEGER NOT NULL, PRIMARY KEY(%s, %s, %s)); ",
            VisitedQueueTable.TABLE_NAME,
            VisitedQueueTable.COL_ROUTE_ID,
            VisitedQueueTable.COL_POS_ID,
            VisitedQueueTable.COL_COMP_ID,
            VisitedQueueTable.COL_VISITED,
            VisitedQueueTable.COL_LAT,
            VisitedQueueTable.COL_LNG,
            VisitedQueueTable.COL_TIME,
            VisitedQueueTable.COL_ACC,
            VisitedQueueTable.COL_SENT,
            VisitedQueueTable.COL_LOG_TIME,
            VisitedQueueTable.COL_ROUTE_ID,
            VisitedQueueTable.COL_POS_ID,
            VisitedQueueTable.COL_COMP_ID
    );

    /**
     * Indexing Sent in ascending order under the name VisitedQueue_Sent lets queries that filter
     * on the sent flag avoid a full table scan.
     */
    public static final String createIndexSql = String.format("CREATE INDEX `%s_%s` ON `%s` (`%s` ASC)",
            VisitedQueueTable.TABLE_NAME, VisitedQueueTable.COL_SENT, VisitedQueueTable.TABLE_NAME, VisitedQueueTable.COL_SENT);

    public static final String TABLE_NAME = "VisitedQueue";
    public static final String COL_ROUTE_ID = "Route_id";
    public static final String COL_POS_ID = "Pos_id";
    public static final String COL_COMP_ID = "Comp_id";
    public static final String COL_VISITED = "Visited";
    public static final String COL_LAT = "Lat";
    public static final String COL_LNG = "Lng";
    public static final String COL_TIME = "Time";
    public static final String COL_ACC = "Acc";
    public static final String COL_SENT = "Sent";
    public static final String COL_LOG_TIME = "LogTime";
}
