/*
 * Gives the payments table its name, columns and CREATE statement, plus ALTER statements that add
 * the payment type, payment info and currency columns to a table that lacks them. Payment_Ident, a
 * text value, is the only primary key column, and IsSent is a required integer.
 */
package app.database;

public class PaymentsSchema {
    public static final String paymentsTableName = "payments";

    public static final String PaymentIdentColumn = "Payment_Ident";
    public static final String CompIdColumn = "Comp_Id";
    public static final String ComDirectionIdColumn = "ComDirection_Id";
    public static final String DateDocColumn = "Date_Doc";
    public static final String DocNumberColumn = "DocNumber";
    public static final String AmountColumn = "Amount";
    public static final String IsSentColumn = "IsSent";

    public static final String PaymentInfoColumn = "PaymentInfo";
    public static final String PaymentTypeIdColumn = "PaymentTypeId";
    public static final String CurrencyIdColumn = "CurrencyId";

    /**
     * The arguments put PaymentTypeId before PaymentInfo, which makes PaymentTypeId the required
     * integer and PaymentInfo the nullable text. Only CurrencyId has a default, of 0.
     */
    public static final String createPaymentsSql = String.format("CREATE TABLE IF NOT EXISTS `%s` ( " +
                    "%s  TEXT NOT NULL, " +
                    "%s INTEGER NOT NULL, " +
                    "%s  INTEGER NOT NULL, " +
                    "%s  TEXT, " +
                    "%s  TEXT, " +
                    "%s REAL NOT NULL, " +
                    "%s INTEGER NOT NULL, " +
                    "%s  INTEGER NOT NULL, " +
                    "%s  TEXT, " +
                    "%s  INTEGER NOT NULL DEFAULT 0, " +
                    "PRIMARY KEY(%s));",
            paymentsTableName,

            PaymentIdentColumn,
            CompIdColumn,
            ComDirectionIdColumn,
            DateDocColumn,
            DocNumberColumn,
            AmountColumn,
            IsSentColumn,
            PaymentTypeIdColumn,
            PaymentInfoColumn,
            CurrencyIdColumn,

            PaymentIdentColumn);

    /**
     * The NOT NULL columns added here carry DEFAULT 0, because SQLite cannot add a NOT NULL column
     * without one. Existing rows therefore read 0 for the new column, and a repeated run fails
     * because the column already exists.
     */
    public static String[] paymentsMigrations = new String[]{
            "ALTER TABLE payments ADD COLUMN PaymentTypeId INTEGER NOT NULL DEFAULT 0;\n",
            "ALTER TABLE payments ADD COLUMN PaymentInfo TEXT;\n"};

    public static String currencyIdMigration = "ALTER TABLE payments ADD COLUMN CurrencyId INTEGER NOT NULL DEFAULT 0;\n";

}
