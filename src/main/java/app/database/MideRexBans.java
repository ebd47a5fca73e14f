/*
 * Builds the CREATE TABLE IF NOT EXISTS statement for security_table_bans, whose composite primary
 * key on id and forbidden_id turns away a repeated pair.
 */
package app.database;

public class MideRexBans {
    public static final String createSql =
            String.format("CREATE TABLE IF NOT EXISTS `%s` (\n" +
                            "`%s` INTEGER NOT NULL, \n" +
                            "`%s` INTEGER NOT NULL, \n" +
                            "PRIMARY KEY(%s, %s));",
                    "security_table_bans",
                    "id", "forbidden_id",
                    "id", "forbidden_id");
}
