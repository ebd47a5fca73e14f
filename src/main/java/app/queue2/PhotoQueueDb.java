/*
 * Persists the photo queue in the PhotosQueue table of the database named by DB_NAME, using
 * BaseDao's databaseManager. Each method opens its own handle and closes it through
 * closeResources. enqueue stores rows with both flags at 0, and markImageSent sets ImageSent on
 * one key. loadPendingGroups then gathers rows with ImageSent 1 and Sent 0 per Comp_id, and
 * markSent flags the row ids it returned. Most failures are logged and swallowed.
 */
package app.queue2;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;

import app.common.AppLogger;
import app.database.BaseDao;

import app.files.AppPaths;
import app.photos.PendingPhoto;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;

public class PhotoQueueDb extends BaseDao implements PhotoQueue {
    private static final String DB_NAME = "b";

    /**
     * getColumnIndex returns -1 for a missing column, which the lint check flags. The suppression
     * relies on every listed column existing in PhotosQueue.
     */
    @SuppressLint("Range")
    private ArrayList<AppPaths> queryItems(String selection, String[] selectionArgs) {
        ArrayList<AppPaths> photoFiles = new ArrayList<>();
        SQLiteDatabase db = databaseManager.getReadableDb(DB_NAME);
        Cursor cursor = null;
        try {
            cursor = db.query("PhotosQueue", null, selection, selectionArgs, null, null, null, null);
            while (cursor.moveToNext()) {
                AppPaths item = new AppPaths();
                item.dataAreaId = cursor.getInt(cursor.getColumnIndex("DataArea_Id"));
                item.compId = cursor.getInt(cursor.getColumnIndex("Comp_id"));
                item.posId = cursor.getInt(cursor.getColumnIndex("Pos_id"));
                item.created = cursor.getInt(cursor.getColumnIndex("created"));
                item.filename = cursor.getString(cursor.getColumnIndex("filename"));
                // Flags are stored as integers, and any non-zero value reads as true.
                item.imageSent = cursor.getInt(cursor.getColumnIndex("ImageSent")) != 0;
                item.sent = cursor.getInt(cursor.getColumnIndex("Sent")) != 0;
                item.oper = cursor.getString(cursor.getColumnIndex("Oper"));
                photoFiles.add(item);

            }
        } catch (Exception e) {
            // If a read fails partway, the rows collected so far are still returned.
            logError(e);
        } finally {
            closeResources(cursor, db);
        }
        return photoFiles;
    }

    @Override
    public void markImageSent(int DataArea_Id, int Comp_id, int Pos_id) {

        // Values are bound to the three key columns, and every matching row is flagged, whatever
        // its Oper.
        String whereClause = String.format("%s = ? AND %s = ? AND %s = ?",
                "DataArea_Id",
                "Comp_id",
                "Pos_id");

        String[] whereArgs = new String[]{String.valueOf(DataArea_Id),
                String.valueOf(Comp_id),
                String.valueOf(Pos_id)};

        ContentValues values = new ContentValues();
        values.put("ImageSent", 1);

        SQLiteDatabase db = databaseManager.getWritableDb(DB_NAME);
        try {
            db.update("PhotosQueue", values, whereClause, whereArgs);
        } catch (Exception e) {
            logError(e);
        } finally {
            closeResources(null, db);
        }
    }


    @Override
    public List<PendingPhoto> loadPendingGroups(String oper) {
        ArrayList<PendingPhoto> list = new ArrayList<>();
        SQLiteDatabase db = databaseManager.getReadableDb(DB_NAME);
        Cursor c = null;
        try {
            StringBuilder sb = new StringBuilder();
            // Example: two pending rows of Comp_id 12 with row ids 4 and 7 yield one result row
            // whose ids column is "4, 7", the form markSent expects.
            sb.append("select Comp_id, group_concat( (filename), '; ' ) as files,  group_concat( (ROWID), ', ' ) as ids from PhotosQueue where ")
                    .append("ImageSent = 1 AND Oper = ? AND Sent = 0 ")
                    .append("group by ").append("Comp_id");

            c = db.rawQuery(sb.toString(), new String[]{oper});
            while (c.moveToNext()) {
                PendingPhoto pg = PendingPhoto.fromCursor(c);
                list.add(pg);
            }
        } finally {
            // There is no catch here, so query errors reach the caller. The finally block still
            // closes the cursor and the database.
            closeResources(c, db);
        }
        return list;
    }

    @Override
    public ArrayList<AppPaths> loadPending(int DataArea_Id, int Comp_id, boolean isUnsent) {
        String selection = "DataArea_Id" + " = ? AND " + "Comp_id" + " = ? ";
        // Only 'add' rows are returned. With isUnsent, rows whose image is already flagged as sent
        // are excluded too.
        selection += " AND " + "Oper" + " = 'add' ";
        if (isUnsent) {
            selection += " AND  " + "ImageSent" + " = 0 ";
        }
        return queryItems(selection, new String[]{String.valueOf(DataArea_Id), String.valueOf(Comp_id)});
    }

    @Override
    public int nextPosition(int DataArea_Id, int Comp_id) {
        int res = 0;
        // учитываются только позиции с Oper = 'add'
        String sql = "select max(" + "Pos_id" + ") " +
                "FROM " + "PhotosQueue" +
                " WHERE " + "DataArea_Id" + " = ? AND " + "Comp_id" + " =  ? " +
                " AND " + "Oper" + " = 'add' ";
        SQLiteDatabase db = databaseManager.getReadableDb(DB_NAME);
        Cursor c = null;
        try {
            c = db.rawQuery(sql, new String[]{String.valueOf(DataArea_Id), String.valueOf(Comp_id)});
            if (c.moveToNext()) {
                // Example: existing 'add' positions 1 and 3 give 3 here, so 4 is returned. If the
                // query fails, res stays 0 and the result is 1.
                res = c.getInt(0);
            }
        } catch (Exception e) {
            logError(e);
        } finally {
            closeResources(c, db);
        }
        return res + 1;
    }

    @Override
    public void markSent(String ids) {
        // ids is inserted into the SQL text rather than bound, so it must be a comma-separated
        // list of row ids, like the one loadPendingGroups produces.
        String whereClause = String.format("%s in (%s)",
                "ROWID", ids);
        ContentValues values = new ContentValues();
        values.put("Sent", 1);

        SQLiteDatabase db = databaseManager.getWritableDb(DB_NAME);
        try {
            db.update("PhotosQueue", values, whereClause, null);
        } catch (Exception e) {
            logError(e);
        } finally {
            closeResources(null, db);
        }
    }

    @Override
    public void enqueue(AppPaths photo, String oper) {
        SQLiteDatabase db = databaseManager.getWritableDb(DB_NAME);
        ContentValues values = new ContentValues();
        values.put("DataArea_Id", photo.dataAreaId);
        values.put("Comp_id", photo.compId);
        values.put("Pos_id", photo.posId);
        values.put("filename", photo.filename);
        values.put("created", photo.created);
        values.put("Sent", 0);
        values.put("ImageSent", 0);
        values.put("Oper", oper);
        // Allows up to ten insert attempts, each failed one followed by a 3-second sleep, so a
        // persistent failure blocks the calling thread for about 30 seconds before the row is
        // given up. Any exception counts as a failure, not only a locked database.
        boolean flag = false;
        int counter = 0;
        while (!flag && counter < 10) {
            try {
                // With CONFLICT_REPLACE, an existing row that violates a unique constraint of the
                // table is deleted, and this row is inserted in its place.
                db.insertWithOnConflict("PhotosQueue", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                flag = true;
            } catch (SQLiteDatabaseLockedException e) {
                // база заблокирована, попробуем еще немного
                AppLogger.logWithThrowable(DB_NAME, Level.ERROR, e);
            } catch (Exception e) {
                logError(e);
            } finally {
                closeResources(null, db);
            }

            if (!flag) {
                counter++;
                // подождать и попробовать ещё раз для сохранения данных
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt flag for the caller and stops retrying, leaving the
                    // row unsaved.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }

    @Override
    public void remove(AppPaths photo) {
        SQLiteDatabase db = databaseManager.getWritableDb(DB_NAME);
        try {
            String whereClause = "DataArea_Id" + " = ? AND " + "Comp_id" + " = ? "
                    + "AND " + "Pos_id" + " = ? ";

            // Deletes every row with this key, regardless of Oper or flags.
            db.delete("PhotosQueue", whereClause,
                    new String[]{String.valueOf(photo.dataAreaId), String.valueOf(photo.compId), String.valueOf(photo.posId)});
        } catch (Exception e) {
            logError(e);
        } finally {
            closeResources(null, db);
        }
    }

    @Override
    public ArrayList<AppPaths> loadUnsentImages(boolean isUnsent) {
        // With isUnsent false, the selection stays null and the whole table is returned.
        String selection = null;
        if (isUnsent) {
            selection = "ImageSent" + " = 0 ";
        }
        return queryItems(selection, null);
    }

    @Override
    public void requeue(AppPaths photo, String oper) {
        // enqueue always writes both flags as 0. These resets keep the passed object consistent
        // with the stored row.
        photo.imageSent = false;
        photo.sent = false;
        enqueue(photo, oper);
    }
}
