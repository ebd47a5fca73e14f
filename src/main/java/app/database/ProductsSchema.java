/*
 * Adds Price_Sale4 and Price_Sale5 to the products table as NOT NULL DEFAULT 0 columns, using one
 * ALTER statement per column.
 */
package app.database;

public class ProductsSchema {

    public static final String[] productsMigrations = new String[]{
            "ALTER TABLE products ADD COLUMN Price_Sale4 REAL NOT NULL DEFAULT 0;\n",
            "ALTER TABLE products ADD COLUMN Price_Sale5 REAL NOT NULL DEFAULT 0;\n"
    };
}
