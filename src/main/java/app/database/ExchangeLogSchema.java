/*
 * Supplies the column names and CREATE statement for the exchange_log table. An integer id keys
 * each record, every counter defaults to 0, and last_message is the only nullable column.
 */
package app.database;

// Таблица для отпечатков времени последнего обмена
public class ExchangeLogSchema {

    /**
     * These fields are not final, but createExchangeLogSql reads them only once, at class
     * initialization. Reassigning a field later changes queries built from it but not the
     * statement that creates the table.
     */
    public static String idColumn = "id";

    public static String lastSessionColumn = "last_session";
    public static String lastNotEmptySessionColumn = "last_not_empty_session";
    public static String lastResultColumn = "last_result";

    public static String lastSentColumn = "last_sent";
    public static String lastToSentColumn = "last_to_sent";
    public static String lastReceivedColumn = "last_received";
    public static String lastToReceiveColumn = "last_to_receive";
    public static String lastMessageColumn = "last_message";

    /**
     * The arguments place last_to_sent before last_sent and last_to_receive before last_received,
     * so the table's column order differs from the order of the declarations above; code that
     * reads columns by position must follow this argument list.
     */
    public static String createExchangeLogSql = String.format("CREATE TABLE IF NOT EXISTS `%s` (" +
                    "\n`%s` INTEGER NOT NULL, " +
                    "\n`%s` INTEGER NOT NULL DEFAULT 0, " +
                    "\n`%s` INTEGER NOT NULL DEFAULT 0, " +
                    "\n`%s` INTEGER NOT NULL DEFAULT 0, " +
                    "\n`%s` INTEGER NOT NULL DEFAULT 0, " +
                    "\n`%s` INTEGER NOT NULL DEFAULT 0, " +
                    "\n`%s` INTEGER NOT NULL DEFAULT 0, " +
                    "\n`%s` INTEGER NOT NULL DEFAULT 0, " +
                    "\n`%s` TEXT, " +
                    "\nPRIMARY KEY(%s));",
            "exchange_log",
            idColumn,

            lastSessionColumn,
            lastNotEmptySessionColumn,
            lastResultColumn,

            lastToSentColumn,
            lastSentColumn,
            lastToReceiveColumn,
            lastReceivedColumn,
            lastMessageColumn,

            idColumn);
}
