/*
 * Keeps stop-visit records in the VisitedQueue SQLite table, keyed by route, position and comp
 * ids. Each method opens a handle through the inherited databaseManager and logs any exception
 * instead of throwing it. Cursor and handle are closed in finally. Rows are written with Sent set
 * to 0, the flag getUnsent filters on.
 */
package app.visited.queue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.BaseDao;
import app.database.DatabaseHelper;
import app.routestops.RouteStopRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class VisitedQueueStore extends BaseDao implements VisitedQueueDao {
    @Override // app.visited.queue.VisitedQueueDao
    public void deleteVisited(int routeId, int posId, int compId) {
        // This matches one route, position and comp triple. The ids are bound as string arguments,
        // not spliced into the SQL.
        String where = String.format("%s = ? AND %s = ? AND %s = ?", "Route_id", "Pos_id", "Comp_id");
        String[] args = {String.valueOf(routeId), String.valueOf(posId), String.valueOf(compId)};
        SQLiteDatabase db = null;
        try {
            try {
                db = databaseManager.getWritableDb(this.logTag);
                db.delete("VisitedQueue", where, args);
            } catch (Exception e) {
                logError(e);
            }
        } finally {
            closeResources(null, db);
        }
    }

    @Override // app.visited.queue.VisitedQueueDao
    public List<RouteStopRecord> getVisited() {
        Cursor cursor = null;
        // On a failure partway through, the rows read so far are returned. The result may be empty
        // but is never null.
        ArrayList records = new ArrayList();
        SQLiteDatabase db = null;
        try {
            try {
                db = databaseManager.getReadableDb(this.logTag);
                cursor = db.query("VisitedQueue", null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    records.add(RouteStopRecord.fromCursor(cursor));
                }
            } catch (Exception e) {
                logError(e);
            }
            return records;
        } finally {
            closeResources(cursor, db);
        }
    }

    @Override // app.visited.queue.VisitedQueueDao
    public List<RouteStopRecord> getUnsent() {
        Cursor cursor = null;
        ArrayList records = new ArrayList();
        SQLiteDatabase db = null;
        try {
            try {
                db = databaseManager.getReadableDb(this.logTag);
                // This is the same read as getVisited, limited to rows whose Sent flag is 0.
                cursor = db.query("VisitedQueue", null, "Sent = 0 ", null, null, null, null);
                while (cursor.moveToNext()) {
                    records.add(RouteStopRecord.fromCursor(cursor));
                }
            } catch (Exception e) {
                logError(e);
            }
            return records;
        } finally {
            closeResources(cursor, db);
        }
    }

    @Override // app.visited.queue.VisitedQueueDao
    public void insertVisited(int routeId, int posId, int compId, boolean visited, Double lat, Double lng, Float accuracy, Long time) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("Route_id", Integer.valueOf(routeId));
        contentValues.put("Pos_id", Integer.valueOf(posId));
        contentValues.put("Comp_id", Integer.valueOf(compId));
        // The boolean is stored as 1 for visited and 0 otherwise.
        contentValues.put("Visited", Integer.valueOf(visited ? 1 : 0));
        // A null lat, lng, accuracy or time is stored as SQL NULL.
        contentValues.put("Lat", lat);
        contentValues.put("Lng", lng);
        contentValues.put("Acc", accuracy);
        contentValues.put("Time", time);
        // Every insert writes Sent as 0, including one that replaces an existing row, so the row
        // becomes unsent again.
        contentValues.put("Sent", (Integer) 0);
        // LogTime records when the row was queued, separately from the caller-supplied Time.
        contentValues.put("LogTime", Long.valueOf(Calendar.getInstance().getTimeInMillis()));
        SQLiteDatabase db = null;
        try {
            try {
                db = databaseManager.getWritableDb(this.logTag);
                // If the table's constraints reject the row as a duplicate, CONFLICT_REPLACE
                // deletes the old row and inserts this one instead of failing.
                db.insertWithOnConflict("VisitedQueue", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                logError(e);
            }
        } finally {
            closeResources(null, db);
        }
    }
}
