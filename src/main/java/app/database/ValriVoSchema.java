/*
 * Defines the loading_sheet table, with one row per combination of routeId, posId, prodId and
 * compId, holding three load quantities and a sent integer.
 */
package app.database;

public class ValriVoSchema {

    public static final String valriVoTableName = "loading_sheet";
    public static final String routeIdColumn = "routeId";
    public static final String posIdColumn = "posId";
    public static final String prodIdColumn = "prodId";
    public static final String compIdColumn = "compId";
    public static final String loadQtyColumn = "loadQty";
    public static final String loadQtyVColumn = "loadQtyV";
    public static final String loadQtyWColumn = "loadQtyW";
    public static final String sentColumn = "sent";

    /**
     * IF NOT EXISTS makes repeated creation harmless. The three quantities and sent all default to
     * 0, so an insert that gives only the four key ids produces a row with zero loads and sent set
     * to 0.
     */
    public static final String createValriVoSql = String.format("CREATE TABLE IF NOT EXISTS `%s` (" +
                    "\n`%s` INTEGER NOT NULL, " +
                    "\n`%s` INTEGER NOT NULL, " +
                    "\n`%s` INTEGER NOT NULL, " +
                    "\n`%s` INTEGER NOT NULL, " +
                    "\n`%s` REAL NOT NULL DEFAULT 0, " +
                    "\n`%s` REAL NOT NULL DEFAULT 0, " +
                    "\n`%s` REAL NOT NULL DEFAULT 0, " +
                    "\n`%s` INTEGER NOT NULL DEFAULT 0, " +
                    "\nPRIMARY KEY(%s, %s, %s, %s));",
            valriVoTableName,
            routeIdColumn,
            posIdColumn,
            prodIdColumn,
            compIdColumn,
            loadQtyColumn,
            loadQtyVColumn,
            loadQtyWColumn,
            sentColumn,
            routeIdColumn,
            posIdColumn,
            prodIdColumn,
            compIdColumn);
}
