/*
 * Defines ProductsPhotos, with photo, storage type and file name data per Product_Id and pos_id,
 * plus an ascending index on Pos_Order.
 */
package app.database;

public class ProductsPhotosSchema {

    public static final String productsPhotosTableName = "ProductsPhotos";

    public static final String productIdColumn = "Product_Id";

    public static final String posIdColumn = "pos_id";

    public static final String PhotoColumn = "Photo";

    public static final String StorageTypeIdColumn = "StorageType_Id";

    public static final String  StorageTypeNameColumn = "StorageType_Name";

    public static final String  fileNameColumn = "file_name";

    public static final String posOrderColumn = "Pos_Order";

    /**
     * Product_Id and pos_id form the key, so a product holds one row per position. No other column
     * is required.
     */
    public static final String createProductsPhotosSql = String.format("CREATE TABLE `%s` (" +
                    " `%s` INTEGER, " +  // Product_Id
                    " `%s` INTEGER, " +  // pos_id
                    " `%s` TEXT, " + // Photo
                    " `%s` INTEGER, " + // StorageType_Id
                    " `%s` TEXT, " + // StorageType_Name
                    " `%s` TEXT, " + // file_name
                    " `%s` INTEGER, " +  // Pos_Order
                    " PRIMARY KEY(%s, %s));)",
            productsPhotosTableName,
            productIdColumn,
            posIdColumn,
            PhotoColumn,
            StorageTypeIdColumn,
            StorageTypeNameColumn,
            fileNameColumn,
            posOrderColumn,
            productIdColumn, posIdColumn);

    /**
     * The index name, ProductsPhotos_Pos_Order, is kept in its own constant so the CREATE INDEX
     * statement and any other statement that names the index share one spelling.
     */
    public static final String productsPhotosPosOrderIndexName = String.format("%s_%s",
            productsPhotosTableName,
            posOrderColumn);

    /**
     * Without IF NOT EXISTS, this statement fails on a database that already has the index.
     */
    public static final String createProductsPhotosPosOrderIndexSql = String.format("CREATE INDEX `%s` ON `%s` (`%s` ASC)",
            productsPhotosPosOrderIndexName,
            productsPhotosTableName,
            posOrderColumn);

}
