/*
 * Base for data-access classes, giving each the shared database manager, a log tag taken from the
 * subclass name, and cleanup that closes a cursor and hands the connection back.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.common.AppLogger;

public class BaseDao {

    protected DatabaseManager databaseManager = DatabaseManager.getInstance();
    protected String logTag = this.getClass().getSimpleName();

    protected void closeResources(Cursor cursor, SQLiteDatabase db) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        if (db != null) {
            // Ending a transaction that is still open here rolls it back unless the caller marked
            // it successful beforehand.
            if (db.isOpen() && db.inTransaction()) {
                db.endTransaction();
            }
            databaseManager.release(logTag);
        }
    }

    protected void logErrorWithMessage(String message, Throwable t) {
        AppLogger.logError(logTag, t);
    }

    protected void logError(Throwable t) {
        AppLogger.logError(logTag, t);
    }
}
