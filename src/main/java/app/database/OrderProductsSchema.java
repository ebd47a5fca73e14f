/*
 * Describes the order_products table, with one row per order_id and prod_id pair. Each row holds
 * order, return and rest quantities, five sale price levels, three text user fields and a type
 * value id. The migrations add the fourth and fifth price columns.
 */
package app.database;

public class OrderProductsSchema {
    public static final String orderProductsTableName = "order_products";

    public static final String orderIdColumn = "order_id";
    public static final String prodIdColumn = "prod_id";
    public static final String orderQtyColumn = "order_qty";
    public static final String returnQtyColumn = "return_qty";
    public static final String restQtyColumn = "rest_qty";
    public static final String priceSaleColumn = "price_sale";
    public static final String priceSale2Column = "price_sale2";
    public static final String priceSale3Column = "price_sale3";
    public static final String priceSale4Column = "price_sale4";
    public static final String priceSale5Column = "price_sale5";
    public static final String orderUserField1Column = "order_user_field1";
    public static final String orderUserField2Column = "order_user_field2";
    public static final String orderUserField3Column = "order_user_field3";
    public static final String orderTypeValueIdColumn = "order_typevalue_id";

    /**
     * The key pairs the text order_id with prod_id, so a product appears at most once per order.
     * All other columns are nullable. Without IF NOT EXISTS, a second run fails on the existing
     * table.
     */
    public static final String createOrderProductsSql = String.format("CREATE TABLE `%s` (\n`%s` TEXT NOT NULL, " +
            "`%s` INTEGER NOT NULL, " +
            "`%s` REAL, " +
            "`%s` REAL, " +
            "`%s` REAL, " +
            "`%s` REAL, " +
            "`%s` REAL, " +
            "`%s` REAL, " +
            "`%s` REAL, " +
            "`%s` REAL, " +
            "`%s` TEXT, " +
            "`%s` TEXT, " +
            "`%s` TEXT, " +
            "`%s` INTEGER, " +
            "PRIMARY KEY(%s, %s));",
            orderProductsTableName,
            orderIdColumn,
            prodIdColumn,
            orderQtyColumn,
            returnQtyColumn,
            restQtyColumn,
            priceSaleColumn,
            priceSale2Column,
            priceSale3Column,
            priceSale4Column,
            priceSale5Column,
            orderUserField1Column,
            orderUserField2Column,
            orderUserField3Column,
            orderTypeValueIdColumn,
            orderIdColumn, prodIdColumn);

    /**
     * Each entry is its own ALTER statement because SQLite adds one column per ALTER TABLE.
     * Running one on a table that already has that column, such as a table made by
     * createOrderProductsSql, fails with a duplicate column error, so these apply only to tables
     * lacking price_sale4 and price_sale5.
     */
    public static final String[] orderProductsMigrations = new String[]{
            "ALTER TABLE order_products ADD COLUMN price_sale4 REAL;\n",
            "ALTER TABLE order_products ADD COLUMN price_sale5 REAL;\n"};
}
