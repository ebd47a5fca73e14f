/*
 * Defines product_price_lists, which holds up to five sale prices for each product and price list
 * pair, and migrations that add the fourth and fifth price columns to a table lacking them.
 */
package app.database;

public class ProductPriceListsSchema {

    public static final String productPriceListsTableName = "product_price_lists";

    public static final String prodIdColumn = "prodId";

    public static final String priceListIdColumn = "priceListId";

    public static final String priceSaleColumn = "price_sale";

    public static final String priceSale2Column = "price_sale2";

    public static final String priceSale3Column = "price_sale3";

    public static final String priceSale4Column = "price_sale4";

    public static final String priceSale5Column = "price_sale5";

    /**
     * prodId and priceListId form the key, so a product has one price row per price list. The
     * price columns here are nullable REAL.
     */
    public static final String createProductPriceListsSql = String.format("CREATE TABLE `%s` (" +
                    " `%s` INTEGER, " +  // prodId
                    " `%s` INTEGER, " +  // priceListId
                    " `%s` REAL, " +  // price_sale
                    " `%s` REAL, " +  // price_sale2
                    " `%s` REAL, " +  // price_sale3
                    " `%s` REAL, " +  // price_sale4
                    " `%s` REAL, " +  // price_sale5
                    " PRIMARY KEY(%s, %s));)",
            productPriceListsTableName,
            prodIdColumn,
            priceListIdColumn,
            priceSaleColumn,
            priceSale2Column,
            priceSale3Column,
            priceSale4Column,
            priceSale5Column,
            prodIdColumn, priceListIdColumn);

    /**
     * Unlike the CREATE statement, these add price_sale4 and price_sale5 as NOT NULL DEFAULT 0, so
     * migrated rows read 0 where a freshly created table would allow null.
     */
    public static final String[] productPriceListsMigrations = new String[]{
            "ALTER TABLE product_price_lists ADD COLUMN price_sale4 REAL NOT NULL DEFAULT 0;\n",
            "ALTER TABLE product_price_lists ADD COLUMN price_sale5 REAL NOT NULL DEFAULT 0;\n"};
}
