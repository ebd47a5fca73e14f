/*
 * Defines ProductsDirections, which pairs prod_id values with com_direction_id values. The
 * composite key on both columns stores each pairing at most once, while one product may still
 * appear with several directions.
 */
package app.database;

public class ProductsDirectionsSchema {

    public static final String productsDirectionsTableName = "ProductsDirections";

    public static final String prodIdColumn = "prod_id";

    public static final String comDirectionIdColumn = "com_direction_id";

    public static final String createProductsDirectionsSql = String.format("CREATE TABLE `%s` (" +
                    " `%s` INTEGER, " +  // prod_id
                    " `%s` INTEGER, " +  // com_direction_id
                    " PRIMARY KEY(%s, %s));)",
            productsDirectionsTableName,
            prodIdColumn,
            comDirectionIdColumn,
            prodIdColumn, comDirectionIdColumn);

}
