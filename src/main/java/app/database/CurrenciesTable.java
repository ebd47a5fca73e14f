/*
 * Defines the currencies table, keyed by Currency_Id, with text columns for the code, the full
 * name and the short name.
 */
package app.database;

public class CurrenciesTable {
    /**
     * With a single INTEGER key column, SQLite uses Currency_Id as the rowid, so inserting an id
     * that already exists violates the key.
     */
    public static final String createTableSql = String.format("CREATE TABLE `%s` ( `%s` INTEGER,  `%s` TEXT,  `%s` TEXT,  `%s` TEXT,  PRIMARY KEY(%s));)",
            CurrenciesTable.TABLE_NAME,
            CurrenciesTable.COL_ID,
            CurrenciesTable.COL_CODE,
            CurrenciesTable.COL_NAME,
            CurrenciesTable.COL_SHORT_NAME,
            CurrenciesTable.COL_ID);

    public static final String TABLE_NAME = "currencies";
    public static final String COL_ID = "Currency_Id";
    public static final String COL_CODE = "Currency_Code";
    public static final String COL_NAME = "Currency_Name";
    public static final String COL_SHORT_NAME = "Currency_Short_Name";
}
