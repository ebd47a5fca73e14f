/*
 * Holds delivery points and coordinate updates in local SQLite queue tables until they are sent.
 * Delivery points go into CompsQueue, and their photo file names go into CompsQueuePhotos, linked
 * through parentid to the point's id column; coordinates go into comps_coords_queue. New rows
 * start with sent = 0, the getPending methods read those rows, the mark methods set sent = 1, and
 * the clear methods delete rows already marked, so records move through save, read, mark and clear
 * in that order. Each method gets its own handle from databaseManager and passes it to
 * closeResources when done.
 */
package app.queue;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import app.common.AppLogger;
import app.database.BaseDao;
import app.database.DatabaseHelper;

import localdb.DeliveryPoint;
import localdb.FileRecord;

import java.util.ArrayList;
import java.util.List;

public class SqliteCompsQueue extends BaseDao implements CompsQueueDao {

    /**
     * Inserts one unsent delivery point and its photo names in a single transaction; a null
     * location stores bound 0 with zero coordinates, otherwise bound 1 with the location's
     * latitude and longitude.
     */
    @Override
    @SuppressLint("Range")
    public void saveComp(String oper, String compName, String address,
                         String note, Location loc, List<String> photos) {
        SQLiteDatabase db = databaseManager.getWritableDb(logTag);
        Cursor cur = null;
        try {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("oper", oper);
            cv.put("comp_name", compName);
            cv.put("address", address);
            cv.put("note", note);
            cv.put("sent", 0);
            if (loc != null) {
                cv.put("bound", 1);
                cv.put("lat", loc.getLatitude());
                cv.put("lng", loc.getLongitude());
            } else {
                cv.put("bound", 0);
                cv.put("lat", 0);
                cv.put("lng", 0);
            }
            // insertWithOnConflict returns the new rowid, or -1 on failure, and -1 is turned into
            // an exception so the transaction is never marked successful.
            long rowId = db.insertWithOnConflict("CompsQueue", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            if (rowId == -1)
                throw new RuntimeException("Can't save record: " + compName);
            // Photo rows need the parent's id column, so the just-inserted row is looked up by its
            // rowid; with a null or empty photo list the lookup is skipped.
            if (photos != null && photos.size() > 0) {
                cur = db.query("CompsQueue", null, "rowId = ?", new String[]{String.valueOf(rowId)}, null, null, null);
                int parentId = -1;
                if (cur.moveToNext())
                    parentId = cur.getInt(cur.getColumnIndex("id"));
                // parentId stays -1 when the lookup finds no row, and the exception then skips
                // setTransactionSuccessful for the parent row as well.
                if (parentId == -1)
                    throw new RuntimeException("Can't find saved record: " + compName);
                // Each file name becomes one CompsQueuePhotos row pointing at the same parent id.
                for (String fileName : photos) {
                    cv = new ContentValues();
                    cv.put("parentid", parentId);
                    cv.put("filename", fileName);
                    db.insertWithOnConflict("CompsQueuePhotos", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            AppLogger.debug(logTag, e.getMessage());
            throw e;
        } finally {
            closeResources(cur, db);
        }
    }

    /**
     * Flags one comps_coords_queue row, chosen by id, as sent, so getPendingCoords stops returning
     * it and clearSentCoords can delete it; an id with no row updates nothing.
     */
    @Override
    public void markCoordSent(int id) {
        SQLiteDatabase db = databaseManager.getWritableDb(logTag);
        try {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("sent", 1);
            db.update("comps_coords_queue", cv, "id = ?", new String[]{String.valueOf(id)});
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            AppLogger.logError(logTag, e);
            throw e;
        } finally {
            closeResources(null, db);
        }
    }

    /**
     * Returns the photo records whose parentid matches; a parent with no photos gives an empty
     * list, not null.
     */
    @Override
    public List<FileRecord> getPhotos(int parentId) {
        List<FileRecord> res = new ArrayList<FileRecord>();
        SQLiteDatabase db = databaseManager.getReadableDb(logTag);
        Cursor cursor = null;
        try {
            cursor = db.query("CompsQueuePhotos", null, "parentid = ? ", new String[]{String.valueOf(parentId)}, null, null, null);
            if (cursor.getCount() > 0)
                while (cursor.moveToNext())
                    res.add(FileRecord.fromCursor(cursor));
        } finally {
            closeResources(cursor, db);
        }
        return res;
    }

    /**
     * Follows the same flow as saveComp, but stores the working hours, break, unloading time,
     * contact person, phone and extra info fields and no note.
     */
    @Override
    @SuppressLint("Range")
    public void saveDetailedComp(String oper, String compName, String address,
                                 String workBegin, String workEnd, String breakTime,
                                 String unloadTime, String person, String phone,
                                 String addInfo, Location loc, List<String> photos) {
        SQLiteDatabase db = databaseManager.getWritableDb(logTag);
        Cursor cur = null;
        try {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("oper", oper);
            cv.put("comp_name", compName);
            cv.put("address", address);
            cv.put("work_begin", workBegin);
            cv.put("work_end", workEnd);
            cv.put("break_time", breakTime);
            cv.put("unload_time", unloadTime);
            cv.put("person", person);
            cv.put("phone", phone);
            cv.put("add_info", addInfo);
            cv.put("sent", 0);
            if (loc != null) {
                cv.put("bound", 1);
                cv.put("lat", loc.getLatitude());
                cv.put("lng", loc.getLongitude());
            } else {
                cv.put("bound", 0);
                cv.put("lat", 0);
                cv.put("lng", 0);
            }
            // A -1 rowid means the insert failed; the exception keeps setTransactionSuccessful
            // from running.
            long rowId = db.insertWithOnConflict("CompsQueue", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            if (rowId == -1)
                throw new RuntimeException("Can't save record: " + compName);
            // Photo linking repeats saveComp: the id column of the inserted row is fetched by
            // rowid and every file name is stored under it.
            if (photos != null && photos.size() > 0) {
                cur = db.query("CompsQueue", null, "rowId = ?", new String[]{String.valueOf(rowId)}, null, null, null);
                int parentId = -1;
                if (cur.moveToNext())
                    parentId = cur.getInt(cur.getColumnIndex("id"));
                if (parentId == -1)
                    throw new RuntimeException("Can't find saved record: " + compName);
                for (String fileName : photos) {
                    cv = new ContentValues();
                    cv.put("parentid", parentId);
                    cv.put("filename", fileName);
                    db.insertWithOnConflict("CompsQueuePhotos", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            AppLogger.debug(logTag, e.getMessage());
            throw e;
        } finally {
            closeResources(cur, db);
        }
    }

    /**
     * Builds a DeliveryPoint carrying the marker string "edit", the route and position ids and the
     * given string, then returns insertComp's result, which is the new id or -1.
     */
    @Override
    public int addEditComp(int routeId, int posId, String compName) {
        DeliveryPoint editedComp = new DeliveryPoint(-1, -1, "edit", null, null, compName, false, 0.0, 0.0, false, routeId, posId, null, null, null, null, null, null, null);
        int editId = insertComp(editedComp);
        return editId;
    }

    /**
     * Deletes only coordinate rows already marked sent; unsent rows stay for the next
     * getPendingCoords.
     */
    @Override
    public void clearSentCoords() {
        SQLiteDatabase db = databaseManager.getWritableDb(logTag);
        try {
            db.beginTransaction();
            db.delete("comps_coords_queue", "sent = 1", null);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            AppLogger.logError(logTag, e);
            throw e;
        } finally {
            closeResources(null, db);
        }
    }

    /**
     * Removes every photo row under one parent; clearSentComps deletes only CompsQueue rows, so
     * photo rows are removed through this method.
     */
    @Override
    public void deletePhotos(int parentId) {
        SQLiteDatabase db = databaseManager.getWritableDb(logTag);
        try {
            db.beginTransaction();
            db.delete("CompsQueuePhotos", "parentid = ? ", new String[]{String.valueOf(parentId)});
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            AppLogger.logError(logTag, e);
            throw e;
        } finally {
            closeResources(null, db);
        }
    }

    /**
     * Reads every unsent CompsQueue row through DeliveryPoint.fromCursor; the list is empty when
     * nothing is pending.
     */
    @Override
    public List<DeliveryPoint> getPendingComps() {
        List<DeliveryPoint> res = new ArrayList<DeliveryPoint>();
        SQLiteDatabase db = databaseManager.getReadableDb(logTag);
        Cursor cursor = null;
        try {
            cursor = db.query("CompsQueue", null, "sent = 0 ", null, null, null, null);
            if (cursor.getCount() > 0)
                while (cursor.moveToNext())
                    res.add(DeliveryPoint.fromCursor(cursor));
        } finally {
            closeResources(cursor, db);
        }
        return res;
    }

    /**
     * Deletes CompsQueue rows with sent = 1, that is, those passed to markCompSent.
     */
    @Override
    public void clearSentComps() {
        SQLiteDatabase db = databaseManager.getWritableDb(logTag);
        try {
            db.beginTransaction();
            db.delete("CompsQueue", "sent = 1", null);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            AppLogger.logError(logTag, e);
            throw e;
        } finally {
            closeResources(null, db);
        }
    }

    // Returns the id of the inserted record, or -1 if nothing was saved
    @SuppressLint("Range")
    public int insertComp(DeliveryPoint comp) {
        SQLiteDatabase db = databaseManager.getWritableDb(logTag);
        Cursor cur = null;
        int res = -1;
        try {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("oper", comp.oper);
            cv.put("comp_name", comp.compName);
            cv.put("address", comp.address);
            cv.put("note", comp.note);
            cv.put("sent", 0);
            // Coordinates are written only when comp.bound is true; otherwise lat and lng are
            // stored as 0, whatever values the object holds.
            if (comp.bound) {
                cv.put("bound", 1);
                cv.put("lat", comp.lat);
                cv.put("lng", comp.lng);
            } else {
                cv.put("bound", 0);
                cv.put("lat", 0);
                cv.put("lng", 0);
            }
            // routeId and posId are the two columns this insert writes that saveComp does not.
            cv.put("routeId", comp.routeId);
            cv.put("posId", comp.posId);
            long rowId = db.insertWithOnConflict("CompsQueue", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            // Unlike saveComp, a failed insert does not throw: a rowId of -1 leaves res at -1 and
            // the transaction unmarked.
            if (rowId != -1) {
                // The limit "1" caps the lookup at one row, so the loop assigns parentId at most
                // once; if no row comes back, -1 is returned even though the insert succeeded and
                // the transaction is marked successful.
                cur = db.query("CompsQueue", null, "rowId = ?", new String[]{String.valueOf(rowId)}, null, null, null, "1");
                int parentId = -1;
                while (cur.moveToNext())
                    parentId = cur.getInt(cur.getColumnIndex("id"));
                res = parentId;
                db.setTransactionSuccessful();
            }
        } catch (Throwable e) {
            AppLogger.logError(logTag, e);
            throw e;
        } finally {
            closeResources(cur, db);
        }
        return res;
    }

    /**
     * Each unsent coordinate row becomes a DeliveryPoint carrying only its id, compid, latitude
     * and longitude, with fixed constants for the remaining constructor arguments.
     */
    @Override
    public List<DeliveryPoint> getPendingCoords() {
        List<DeliveryPoint> res = new ArrayList<DeliveryPoint>();
        SQLiteDatabase db = databaseManager.getReadableDb(logTag);
        Cursor cursor = null;
        try {
            cursor = db.query("comps_coords_queue", null, "sent = 0 ", null, null, null, null);
            if (cursor.getCount() > 0)
                while (cursor.moveToNext())
                    res.add(new DeliveryPoint(cursor.getInt(cursor.getColumnIndex("id")), cursor.getInt(cursor.getColumnIndex("compid")), null, null, null, null, true, cursor.getDouble(cursor.getColumnIndex("lat")), cursor.getDouble(cursor.getColumnIndex("lng")), false, 0, 0, null, null, null, null, null, null, null));
        } finally {
            closeResources(cursor, db);
        }
        return res;
    }

    /**
     * Flags one CompsQueue row as sent by its id column, the value that insertComp returns; a
     * missing id updates nothing.
     */
    @Override
    public void markCompSent(int id) {
        SQLiteDatabase db = databaseManager.getWritableDb(logTag);
        try {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("sent", 1);
            db.update("CompsQueue", cv, "id = ?", new String[]{String.valueOf(id)});
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            AppLogger.logError(logTag, e);
            throw e;
        } finally {
            closeResources(null, db);
        }
    }

    /**
     * Queues a coordinate update for a company id as a new unsent row; CONFLICT_REPLACE replaces
     * any existing row it collides with under the table's constraints.
     */
    @Override
    public void saveCoords(int compId, double lat, double lng) {
        SQLiteDatabase db = databaseManager.getWritableDb(logTag);
        try {
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("compid", compId);
            cv.put("lat", lat);
            cv.put("lng", lng);
            cv.put("sent", 0);
            db.insertWithOnConflict("comps_coords_queue", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            AppLogger.logError(logTag, e);
            throw e;
        } finally {
            closeResources(null, db);
        }
    }
}
