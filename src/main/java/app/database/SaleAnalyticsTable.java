/*
 * Builds the creation SQL for sale_analytics, keyed on Comp_id, ComDirection_id and Product_id,
 * with Sale_LastDate as INTEGER and Sale_Qty as REAL, and every column NOT NULL.
 */
package app.database;

public class SaleAnalyticsTable {
    public static final String createSql =
            String.format("CREATE TABLE IF NOT EXISTS `%s` ( %s INTEGER NOT NULL, %s  INTEGER NOT NULL, %s INTEGER NOT NULL, %s INTEGER NOT NULL, %s REAL NOT NULL, PRIMARY KEY(%s, %s, %s));",
                    "sale_analytics",
                    "Comp_id", "ComDirection_id", "Product_id",
                    "Sale_LastDate", "Sale_Qty",
                    "Comp_id", "ComDirection_id", "Product_id");
}
