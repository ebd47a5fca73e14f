/*
 * Defines the price_lists table, with one row per pricelist_id plus an integer ext_code and a text
 * name. Every column is nullable, and without IF NOT EXISTS the statement fails on an existing
 * table.
 */
package app.database;

public class PriceListsSchema {

    public static final String priceListsTableName = "price_lists";

    public static final String priceListIdColumn = "pricelist_id";
    public static final String priceListExtCodeColumn = "ext_code";
    public static final String priceListNameColumn = "pricelist_name";

    public static final String createPriceListsSql = String.format("CREATE TABLE `%s` (\n" +
                    "`%s` INTEGER, " +
                    "`%s` INTEGER, " +
                    "`%s` TEXT, " +
                    "PRIMARY KEY(%s));",
            priceListsTableName,

            priceListIdColumn,
            priceListExtCodeColumn,
            priceListNameColumn,

            priceListIdColumn);

}
