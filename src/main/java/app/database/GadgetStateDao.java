/*
 * Keeps a local queue of device status records: saveGadgetState appends a row marked unsent,
 * getPending reads the unsent rows ordered by id, markSent flags one row by id, and cleanUp
 * deletes the flagged rows. Each method opens the database through the shared manager, logs and
 * swallows any exception, and closes what it opened in finally, so no failure reaches the caller.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.items.ListItem;

/**
 * The queue of device states (JSON) waiting to be sent, in table GadgetState.
 */
public class GadgetStateDao extends BaseDao {

    public void saveGadgetState(String status) {
        SQLiteDatabase db = null;
        try {
            db = databaseManager.getWritableDb(logTag);
            ContentValues values = new ContentValues();
            values.put(GadgetStateSchema.StatusDataColumn, status);
            // 0 puts the new row among those getPending returns.
            values.put(GadgetStateSchema.SentColumn, 0);
            db.insert(GadgetStateSchema.tableName, null, values);
        } catch (Exception e) {
            logError(e);
        } finally {
            closeResources(null, db);
        }
    }

    /**
     * Unsent states, oldest first: index is the row id, label the JSON.
     */
    public List<ListItem> getPending() {
        List<ListItem> result = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = databaseManager.getReadableDb(logTag);
            cursor = db.query(GadgetStateSchema.tableName,
                    new String[]{GadgetStateSchema.IdColumn, GadgetStateSchema.StatusDataColumn},
                    GadgetStateSchema.SentColumn + " = ?", new String[]{"0"}, null, null, GadgetStateSchema.IdColumn);
            while (cursor.moveToNext()) {
                result.add(new ListItem(cursor.getInt(0), cursor.getString(1)));
            }
        } catch (Exception e) {
            logError(e);
        } finally {
            closeResources(cursor, db);
        }
        // After a read error the list holds whatever rows were read before it, possibly none; it
        // is never null.
        return result;
    }

    public void markSent(int id) {
        SQLiteDatabase db = null;
        try {
            db = databaseManager.getWritableDb(logTag);
            ContentValues values = new ContentValues();
            values.put(GadgetStateSchema.SentColumn, 1);
            // An id with no row updates nothing and raises no error.
            db.update(GadgetStateSchema.tableName, values, GadgetStateSchema.IdColumn + " = ?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            logError(e);
        } finally {
            closeResources(null, db);
        }
    }

    /**
     * Drops the states already sent.
     */
    public void cleanUp() {
        SQLiteDatabase db = null;
        try {
            db = databaseManager.getWritableDb(logTag);
            // Unsent rows are kept, so a state is removed only after markSent has flagged it.
            db.delete(GadgetStateSchema.tableName, GadgetStateSchema.SentColumn + " = ?", new String[]{"1"});
        } catch (Exception e) {
            logError(e);
        } finally {
            closeResources(null, db);
        }
    }
}
