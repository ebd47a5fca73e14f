/*
 * Stores one exchange state row per type in the exchange_log table and, on read, adds a live count
 * of unsent queue records to each row. readRecord and writeRecord map between DownloadState fields
 * and the table columns. getById and getAll read rows, then call countUnsent on the same database
 * handle before releasing it. seedDefaults creates a zeroed row for every SyncType and leaves
 * existing rows alone, while insert and insertAll overwrite rows on conflict. Handles come from
 * the inherited databaseManager and are released through closeResources after each attempt.
 */
package app.exchange;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;

import app.common.AppLogger;
import app.common.AppUtils;
import app.database.BaseDao;
import app.database.ExchangeLogSchema;
import app.sync.DownloadState;

import java.util.ArrayList;
import java.util.List;

public class SqliteExchangeLogStore extends BaseDao implements ExchangeLogStore {

    /**
     * Column indexes are looked up by name on every call, so the cursor must include all
     * exchange_log columns; both callers query with a null projection. Values are passed in the
     * order the DownloadState constructor takes them.
     */
    @SuppressLint("Range")
    private DownloadState readRecord(Cursor cursor) {
        return new DownloadState(
                cursor.getInt(cursor.getColumnIndex(ExchangeLogSchema.idColumn)),
                cursor.getLong(cursor.getColumnIndex(ExchangeLogSchema.lastSessionColumn)),
                cursor.getLong(cursor.getColumnIndex(ExchangeLogSchema.lastNotEmptySessionColumn)),
                cursor.getInt(cursor.getColumnIndex(ExchangeLogSchema.lastResultColumn)),
                cursor.getInt(cursor.getColumnIndex(ExchangeLogSchema.lastToSentColumn)),
                cursor.getInt(cursor.getColumnIndex(ExchangeLogSchema.lastSentColumn)),
                cursor.getInt(cursor.getColumnIndex(ExchangeLogSchema.lastToReceiveColumn)),
                cursor.getInt(cursor.getColumnIndex(ExchangeLogSchema.lastReceivedColumn)),
                cursor.getString(cursor.getColumnIndex(ExchangeLogSchema.lastMessageColumn))
        );
    }

    // Количество неотправленных записей в очереди для данного типа обмена;
    // -1 для типов без очереди, 0 для неизвестных типов и при ошибке.
    private int countUnsent(SQLiteDatabase db, int typeCode) {
        String tableName = null;
        String whereClause = null;
        String[] whereArgs = null;
        int result = 0;

        // Each type code selects a queue table and a filter for its unsent rows. A code with no
        // case leaves tableName null, so the method returns the initial 0 without running a query.
        switch (typeCode) {
            case 6:
                tableName = "PhotosQueue";
                whereClause = "ImageSent = 0";
                break;
            case 8:
                tableName = "DeliveryProductsQueue";
                whereClause = "sent = 0";
                break;
            // This is the only case with a bound argument; it counts orders whose Status equals 1.
            case 0:
                tableName = "orders";
                whereClause = "Status == ?";
                whereArgs = new String[]{String.valueOf(1)};
                break;
            case 1:
                tableName = "tasks_queue";
                whereClause = "Task_sended='0' ";
                break;
            case 2:
                tableName = "tasks_queue";
                whereClause = "Task_sended_azure='0' AND TaskType_id IN('5','4')";
                break;
            case 3:
                tableName = "CompsQueue";
                whereClause = "sent = 0 ";
                break;
            case 4:
                tableName = "GadgetState";
                whereClause = "sent = 0 ";
                break;
            case 5:
                tableName = "v_payments";
                whereClause = "IsSent = 0";
                break;
            case 7:
                tableName = "VisitedQueue";
                whereClause = "Sent = 0 ";
                break;
            // These codes have no queue and report -1. Because tableName stays null, no query runs
            // and -1 is returned unchanged.
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 16:
                result = -1;
                break;
            case 15:
                tableName = "comps_coords_queue";
                whereClause = "sent = 0 ";
                break;
        }
        Cursor cursor = null;
        try {
            if (tableName != null && whereClause != null) {
                String query = "SELECT COUNT(*) FROM " + tableName + " WHERE " + whereClause;
                cursor = db.rawQuery(query, whereArgs);
                // COUNT(*) yields a single row, so result becomes that count; for example, three
                // unsent photos give 3.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    result = cursor.getInt(0);
                }
                return result;
            }
        } catch (Exception e) {
            logError(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * This is public and static so that callers holding an open database can write a row; the
     * caller owns db and must close it.
     */
    public static void writeRecord(DownloadState state, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(ExchangeLogSchema.idColumn, state.typeIndex);
        values.put(ExchangeLogSchema.lastSessionColumn, state.createdAt);
        values.put(ExchangeLogSchema.lastNotEmptySessionColumn, state.updatedAt);
        values.put(ExchangeLogSchema.lastResultColumn, state.state);
        values.put(ExchangeLogSchema.lastToSentColumn, state.localId);
        values.put(ExchangeLogSchema.lastSentColumn, state.remoteId);
        values.put(ExchangeLogSchema.lastToReceiveColumn, state.parentId);
        values.put(ExchangeLogSchema.lastReceivedColumn, state.version);
        values.put(ExchangeLogSchema.lastMessageColumn, state.label);
        // An existing row that conflicts is replaced, so writing the same type twice keeps only
        // the latest values.
        db.insertWithOnConflict("exchange_log", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public void insert(DownloadState state) {
        SQLiteDatabase db = null;
        // The write is tried up to 10 times, with a one-second pause after each failure; a
        // successful write breaks out of the loop at once.
        for (int i = 0; i < 10; i++) {
            try {
                db = databaseManager.getWritableDb(logTag);
                writeRecord(state, db);
                break;
            } catch (Exception e) {
                AppUtils.logException(e);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    // The interrupt flag is restored and retrying stops, so the record is left
                    // unwritten without any further signal.
                    Thread.currentThread().interrupt();
                    break;
                }
            } finally {
                // This runs after every attempt, including the successful one, so each retry gets
                // a fresh handle from the manager.
                closeResources(null, db);
            }
        }
    }

    @Override
    public DownloadState getById(int id) {
        String selection = ExchangeLogSchema.idColumn + " = ?";
        String[] selectionArgs = {String.valueOf(id)};
        DownloadState result = null;
        Cursor c = null;
        SQLiteDatabase db = null;
        // Because the counter starts at 1, there are at most nine attempts. Only a locked database
        // triggers a retry, which happens immediately with no delay; any other error ends the
        // loop, and result may be null.
        for (int i = 1; i < 10; i++) {
            try {
                db = databaseManager.getReadableDb(logTag);
                c = db.query("exchange_log", null, selection, selectionArgs, null, null, null, "1");

                if (c.moveToNext()) {
                    result = readRecord(c);
                }

                // The cursor is closed before countUnsent runs its own query on the same db; db
                // stays open until the finally block.
                c.close();
                if (result != null) {
                    // pendingCount is filled only when a row was found; an id with no row returns
                    // null.
                    result.pendingCount = countUnsent(db, result.typeIndex);
                }
                break;
            } catch (SQLiteDatabaseLockedException e1) {
                continue;

            } catch (Throwable th) {
                AppUtils.logException(th);
                break;
            } finally {
                closeResources(c, db);
            }
        }

        return result;
    }

    @Override
    public void insertAll(DownloadState[] array) {
        if (array != null && array.length > 0) {
            SQLiteDatabase db = null;

            // All records share one write handle and there is no retry. Null or empty input does
            // nothing. An exception stops at the failing record, and the records before it stay
            // written.
            try {
                db = databaseManager.getWritableDb(logTag);
                for (DownloadState p : array) {
                    writeRecord(p, db);
                }
            } catch (Exception ex) {
                AppUtils.logException(ex);
            } finally {
                closeResources(null, db);
            }
        }
    }

    @Override
    public void seedDefaults() {
        SQLiteDatabase db = null;
        try {
            db = databaseManager.getWritableDb(logTag);
            // Row ids come from SyncType ordinals, so reordering or inserting enum constants
            // changes which id each type maps to.
            for (DownloadState.SyncType state : DownloadState.SyncType.values()) {
                ContentValues values = new ContentValues();
                values.put(ExchangeLogSchema.idColumn, state.ordinal());
                values.put(ExchangeLogSchema.lastSessionColumn, 0);
                values.put(ExchangeLogSchema.lastNotEmptySessionColumn, 0);
                values.put(ExchangeLogSchema.lastResultColumn, 0);
                values.put(ExchangeLogSchema.lastToSentColumn, 0);
                values.put(ExchangeLogSchema.lastSentColumn, 0);
                values.put(ExchangeLogSchema.lastToReceiveColumn, 0);
                values.put(ExchangeLogSchema.lastReceivedColumn, 0);
                values.put(ExchangeLogSchema.lastMessageColumn, 0);
                // CONFLICT_IGNORE keeps rows that already exist, so repeated calls only add
                // missing types and never reset stored state.
                db.insertWithOnConflict("exchange_log", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
        } catch (Exception ex) {
            AppLogger.logError(logTag, ex);
        } finally {
            closeResources(null, db);
        }
    }

    @Override
    public List<DownloadState> getAll() {
        List<DownloadState> result = new ArrayList<>();
        Cursor c = null;
        SQLiteDatabase db = null;
        // The retry rules match getById: at most nine attempts, with an immediate retry only when
        // the database is locked. Any other error returns whatever the list holds at that point.
        for (int i = 1; i < 10; i++) {
            try {
                db = databaseManager.getReadableDb(logTag);
                c = db.query("exchange_log", null, null, null, null, null, null);

                while (c.moveToNext()) {
                    result.add(readRecord(c));
                }

                c.close();
                // Each row triggers its own COUNT query, so the cost is one extra query per type
                // stored in the table.
                for (DownloadState exchange : result) {
                    exchange.pendingCount = countUnsent(db, exchange.typeIndex);
                }
                break;
            } catch (SQLiteDatabaseLockedException e1) {
                continue;
            } catch (Throwable th) {
                AppUtils.logException(th);
                break;
            } finally {
                closeResources(c, db);
            }
        }
        return result;
    }

}
