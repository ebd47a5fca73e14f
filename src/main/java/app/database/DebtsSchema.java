/*
 * Holds the table name, column names and CREATE statement for the debts table, so queries can use
 * the same constants the table was built with. The statement is formatted once when the class
 * loads. The column arguments follow the order of the type list, and the last four arguments fill
 * the composite primary key.
 */
package app.database;

public class DebtsSchema {
    public static final String debtsTableName = "debts";

    public static final String CompIdColumn = "Comp_Id";
    public static final String ComDirectionIdColumn = "ComDirection_Id";
    public static final String DateDocColumn = "Date_Doc";
    public static final String DocNumberColumn = "DocNumber";
    public static final String DateToPaymentColumn = "Date_ToPayment";
    public static final String DaysOverdueColumn = "Days_Overdue";
    public static final String TypeDebtIdColumn = "TypeDebt_Id";
    public static final String SaldoColumn = "Saldo";
    public static final String Saldo1Column = "Saldo1";
    public static final String OverdueDepthIdColumn = "OverdueDepth_Id";
    public static final String CurrencyIdColumn = "Currency_Id";

    /**
     * A row is keyed by Comp_Id, ComDirection_Id, Date_Doc and DocNumber, so a second row with the
     * same four values conflicts with the first. Only Currency_Id has a default (0). IF NOT EXISTS
     * lets the statement run against an existing table without error.
     */
    public static final String createDebtsSql = String.format("CREATE TABLE IF NOT EXISTS `%s` ( " +
                    "%s INTEGER NOT NULL, " +
                    "%s  INTEGER NOT NULL, " +
                    "%s  TEXT NOT NULL, " +
                    "%s  TEXT NOT NULL, " +
                    "%s  TEXT NOT NULL, " +
                    "%s INTEGER NOT NULL, " +
                    "%s  INTEGER NOT NULL, " +
                    "%s REAL NOT NULL, " +
                    "%s  REAL NOT NULL, " +
                    "%s INTEGER NOT NULL, " +
                    "%s INTEGER NOT NULL DEFAULT 0, " +
                    "PRIMARY KEY(%s, %s, %s, %s));",
            debtsTableName,

            CompIdColumn,
            ComDirectionIdColumn,
            DateDocColumn,
            DocNumberColumn,
            DateToPaymentColumn,
            DaysOverdueColumn,
            TypeDebtIdColumn,
            SaldoColumn,
            Saldo1Column,
            OverdueDepthIdColumn,
            CurrencyIdColumn,

            CompIdColumn,
            ComDirectionIdColumn,
            DateDocColumn,
            DocNumberColumn);
}
