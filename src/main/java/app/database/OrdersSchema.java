/*
 * Defines the orders table and two sets of ALTER statements that add to an existing table some of
 * the columns createOrdersSql already contains. Order_id is text and must be unique, and Products
 * and OrderDate are required text. The created coordinates, both debts and Payment default to 0,
 * the three Property columns stay nullable, and PriceList_Id defaults to -1.
 */
package app.database;

public class OrdersSchema {
    public static final String ordersTableName = "orders";

    public static final String orderIdColumn = "Order_id";
    public static final String orderDateColumn = "OrderDate";
    public static final String compIdColumn = "Comp_id";
    public static final String comDirectionIdColumn = "ComDirection_id";
    public static final String orderTypeIdColumn = "OrderType_id";
    public static final String isDeletedColumn = "isDeleted";
    public static final String productsColumn = "Products";
    public static final String statusColumn = "Status";
    public static final String createdDateTimeColumn = "Created_datetime";
    public static final String createdLatitudeColumn = "Created_latitude";
    public static final String createdLongitudeColumn = "Created_longitude";
    public static final String debt1Column = "Debt1";
    public static final String debt2Column = "Debt2";
    public static final String notesColumn = "Notes";
    public static final String paymentColumn = "Payment";
    public static final String property1Column = "Property1";
    public static final String property2Column = "Property2";
    public static final String property3Column = "Property3";
    public static final String priceListIdColumn = "PriceList_Id";

    /**
     * The arguments put OrderType_id ahead of Comp_id and ComDirection_id, so OrderType_id becomes
     * the third column; all three are required integers. Created_datetime is NOT NULL with no
     * default, so every insert must supply it. Without IF NOT EXISTS, the statement fails on an
     * existing table.
     */
    public static final String createOrdersSql = String.format("CREATE TABLE `%s` ( `%s` TEXT NOT NULL UNIQUE, " +
                    "`%s` TEXT NOT NULL, " +
                    "`%s` INTEGER NOT NULL, " +
                    "`%s` INTEGER NOT NULL,  " +
                    "`%s` INTEGER NOT NULL, " +
                    "`%s` TEXT NOT NULL, " +
                    "`%s` INTEGER NOT NULL DEFAULT 0, " +
                    "`%s` INTEGER NOT NULL DEFAULT 0, " +
                    "`%s` INTEGER NOT NULL, " +
                    "`%s` REAL NOT NULL DEFAULT 0, " +
                    "`%s` REAL NOT NULL DEFAULT 0, " +
                    "`%s` TEXT, " +
                    "`%s` REAL NOT NULL DEFAULT 0, " +
                    "`%s` REAL NOT NULL DEFAULT 0, " +
                    "`%s` REAL NOT NULL DEFAULT 0, " +
                    "`%s` INTEGER, " +
                    "`%s` INTEGER, " +
                    "`%s` INTEGER, " +
                    "`%s` INT NOT NULL DEFAULT -1 ) ",
            ordersTableName,

            orderIdColumn,
            orderDateColumn,
            orderTypeIdColumn,
            compIdColumn,
            comDirectionIdColumn,
            productsColumn,
            isDeletedColumn,
            statusColumn,
            createdDateTimeColumn,
            createdLatitudeColumn,
            createdLongitudeColumn,

            notesColumn,
            debt1Column,
            debt2Column,
            paymentColumn,
            property1Column,
            property2Column,
            property3Column,
            priceListIdColumn);

    /**
     * SQLite will not add a NOT NULL column that has no default, so Created_datetime gets DEFAULT
     * 0 here even though the CREATE statement has none. Existing rows then read 0 for the creation
     * time, both coordinates and both debts. Each entry may run only once, because repeating one
     * raises a duplicate column error.
     */
    public static final String[] ordersMigrations = new String[]{
            "ALTER TABLE orders ADD COLUMN Created_datetime INTEGER NOT NULL DEFAULT 0;\n",
            "ALTER TABLE orders ADD COLUMN Created_latitude REAL NOT NULL DEFAULT 0;\n",
            "ALTER TABLE orders ADD COLUMN Created_longitude REAL NOT NULL DEFAULT 0;\n",
            "ALTER TABLE orders ADD COLUMN Notes TEXT;\n",
            "ALTER TABLE orders ADD COLUMN Debt1 REAL NOT NULL DEFAULT 0;\n",
            "ALTER TABLE orders ADD COLUMN Debt2 REAL NOT NULL DEFAULT 0;"
    };


    /**
     * This array is separate from ordersMigrations, so applying one set does not apply the other.
     * The property columns are nullable, so existing rows get null rather than a default value.
     */
    public static final String[] ordersPropertyMigrations = new String[]{
            "ALTER TABLE orders ADD COLUMN Property1 INTEGER;\n",
            "ALTER TABLE orders ADD COLUMN Property2 INTEGER;\n",
            "ALTER TABLE orders ADD COLUMN Property3 INTEGER;\n"
    };


}
