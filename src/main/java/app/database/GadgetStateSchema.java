/*
 * Defines the GadgetState table: an INTEGER PRIMARY KEY id, which SQLite treats as the rowid
 * alias, a required status text, and a sent integer that starts at 0.
 */
package app.database;

public class GadgetStateSchema {
    public static final String tableName = "GadgetState";

    public static final String IdColumn = "id";
    public static final String StatusDataColumn = "status";
    public static final String SentColumn = "sent";

    public static final String createGadgetStateSql = String.format(
            "CREATE TABLE IF NOT EXISTS `%s` ( `%s` INTEGER PRIMARY KEY, `%s` TEXT NOT NULL,  `%s` INTEGER NOT NULL DEFAULT 0 ) ",
            tableName,

            IdColumn,
            StatusDataColumn,
            SentColumn

    );
}
