/*
 * Stores per-table permission flags in "security_table" and pairs of table ids in
 * "security_table_bans", and answers permission and ban queries from them. saveUi writes both
 * tables, each emptied and refilled in its own transaction. findTable reads the single flags row
 * for an id, and canSelect reduces it to a yes/no answer. isBanned checks whether a given id and
 * forbidden id pair was saved. Database errors are logged and swallowed, so reads fall back to
 * null or false.
 */
package app.security;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.BaseDao;
import app.database.DatabaseHelper;

import com.mirabex.al_classes.types.UMideRex;
import com.mirabex.al_classes.types.UMideRexUI;
import com.mirabex.al_classes.types.UMideRex_Forbidden;

import java.util.List;

public class SqliteMideRexStore extends BaseDao implements MideRexStore {

    @Override
    public boolean canSelect(int idTb) {
        // findTable returns null both for an id with no stored row and when its query throws;
        // either case counts as selectable here.
        UMideRex row = findTable(idTb);
        return row == null || row.CanSelect;
    }

    /**
     * Flattens each entry into one row per forbidden id: Table_Id 5 with Forbidden_Id [7, 9]
     * becomes the rows (5, 7) and (5, 9). All existing bans are deleted first in the same
     * transaction.
     */
    public void saveBans(List<UMideRex_Forbidden> bansList) {
        SQLiteDatabase db = null;
        try {
            db = databaseManager.getWritableDb(logTag);
            db.beginTransaction();
            db.delete("security_table_bans", null, null);

            for (UMideRex_Forbidden ban : bansList) {
                for (Integer idForbidden : ban.Forbidden_Id) {
                    ContentValues values = new ContentValues();
                    values.put("id", ban.Table_Id);
                    values.put("forbidden_id", idForbidden);
                    db.insertWithOnConflict("security_table_bans", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            logError(e);
        } finally {
            closeResources(null, db);
        }
    }

    /**
     * Replaces the whole flag table; each boolean is stored as 1 or 0, and findTable turns it back
     * into a boolean by comparing with 1.
     */
    public void saveTables(List<UMideRex> tables) {
        SQLiteDatabase db = null;
        try {
            db = databaseManager.getWritableDb(logTag);
            db.beginTransaction();
            db.delete("security_table", null, null);

            for (UMideRex table : tables) {
                ContentValues values = new ContentValues();
                values.put("id", table.Table_Id);
                values.put("can_select", table.CanSelect ? 1 : 0);
                values.put("can_export", table.CanExport ? 1 : 0);
                values.put("can_import", table.CanImport ? 1 : 0);
                db.insertWithOnConflict("security_table", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            logError(e);
        } finally {
            closeResources(null, db);
        }
    }

    /**
     * Returns the flags row for the id, or null when there is none or the query throws.
     */
    @SuppressLint("Range")
    public UMideRex findTable(int idTb) {
        UMideRex row = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        String[] selectionArgs = {String.valueOf(idTb)};

        try {
            db = databaseManager.getReadableDb(logTag);
            // The limit of "1" means the loop below runs at most once.
            cursor = db.query("security_table", null, "id = ?", selectionArgs, null, null, null, "1");

            while (cursor.moveToNext()) {
                // The constructor takes the export, import and select flags in that order, after
                // the id.
                row = new UMideRex(
                        cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getInt(cursor.getColumnIndex("can_export")) == 1,
                        cursor.getInt(cursor.getColumnIndex("can_import")) == 1,
                        cursor.getInt(cursor.getColumnIndex("can_select")) == 1
                );
            }
        } catch (Exception e) {
            logError(e);
        } finally {
            closeResources(cursor, db);
        }

        return row;
    }

    @Override
    public void saveUi(UMideRexUI uiClass) {
        // Flags are written before bans, and each call runs its own transaction.
        saveTables(uiClass.rows);
        saveBans(uiClass.bans);
    }

    @Override
    public boolean isBanned(int idTb, int idTbForbidden) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        boolean result = false;
        String[] selectionArgs = {String.valueOf(idTb), String.valueOf(idTbForbidden)};

        try {
            db = databaseManager.getReadableDb(logTag);
            cursor = db.query("security_table_bans", null, "id = ? AND forbidden_id = ? ", selectionArgs, null, null, null, "1");

            // With the query limited to one row, a count of one means the pair exists; a missing
            // pair or an exception leaves the result false.
            if (cursor.getCount() == 1)
                result = true;
        } catch (Exception e) {
            logError(e);
        } finally {
            closeResources(cursor, db);
        }

        return result;
    }
}
