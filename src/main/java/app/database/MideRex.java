/*
 * Builds, once at class load, the SQL that creates security_table if it is absent: an integer id
 * primary key plus the required integer columns can_select, can_import and can_export.
 */
package app.database;

public class MideRex {
    public static final String createSql =
            String.format("CREATE TABLE IF NOT EXISTS `%s` (\n" +
                            "`%s` INTEGER PRIMARY KEY, \n" +
                            "`%s` INTEGER NOT NULL, \n" +
                            "`%s` INTEGER NOT NULL, \n" +
                            "`%s` INTEGER NOT NULL );\n",
                    "security_table",
                    "id",
                    "can_select",
                    "can_import",
                    "can_export");
}
