/*
 * Defines the SQLite schema for per-target toolbox entries: a CREATE statement plus the table and
 * column names that callers use to build queries, so each name is spelled in one place.
 */
package app.database;

public class AppSettingsToolboxTable {
    /**
     * The format arguments name the primary key as type, target, id, so each (type, target, id)
     * combination holds one row with its own position, and visible starts at 1 when an insert
     * omits it.
     */
    public static final String createTableSql =
            String.format("CREATE TABLE IF NOT EXISTS `%s` (\n" +
                            "`%s` INTEGER NOT NULL, \n" +
                            "`%s` INTEGER NOT NULL, \n" +
                            "`%s` INTEGER NOT NULL, \n" +
                            "`%s` INTEGER NOT NULL, \n" +
                            "`%s` INTEGER NOT NULL DEFAULT 1, \n" +
                            "PRIMARY KEY(%s, %s, %s));",
                    AppSettingsToolboxTable.TABLE_NAME,
                    AppSettingsToolboxTable.COL_ID,
                    AppSettingsToolboxTable.COL_TARGET,
                    AppSettingsToolboxTable.COL_TYPE,
                    AppSettingsToolboxTable.COL_POS,
                    AppSettingsToolboxTable.COL_VISIBLE,
                    AppSettingsToolboxTable.COL_TYPE,
                    AppSettingsToolboxTable.COL_TARGET,
                    AppSettingsToolboxTable.COL_ID);

    public static final String TABLE_NAME = "appsettings_toolbox";

    public static final String COL_ID = "id";
    public static final String COL_TARGET = "target";
    public static final String COL_TYPE = "type";
    public static final String COL_POS = "pos";
    public static final String COL_VISIBLE = "visible";
}
