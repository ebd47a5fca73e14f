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
    public void deleteVisited(int i, int i2, int i3) {
        // A row is matched only when all three ids match; values bind through placeholders rather
        // than being spliced into the SQL.
        String format = String.format("%s = ? AND %s = ? AND %s = ?", "Route_id", "Pos_id", "Comp_id");
        String[] strArr = {String.valueOf(i), String.valueOf(i2), String.valueOf(i3)};
        SQLiteDatabase sQLiteDatabase = null;
        try {
            try {
                sQLiteDatabase = databaseManager.getWritableDb(this.logTag);
                sQLiteDatabase.delete("VisitedQueue", format, strArr);
            } catch (Exception e) {
                // Failures are logged and swallowed, so callers cannot tell whether anything was
                // deleted.
                logError(e);
            }
        } finally {
            closeResources(null, sQLiteDatabase);
        }
    }

    @Override // app.visited.queue.VisitedQueueDao
    public List<RouteStopRecord> getVisited() {
        Cursor cursor = null;
        ArrayList arrayList = new ArrayList();
        SQLiteDatabase sQLiteDatabase = null;
        try {
            try {
                sQLiteDatabase = databaseManager.getReadableDb(this.logTag);
                // Returns every queued row, sent or not.
                cursor = sQLiteDatabase.query("VisitedQueue", null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    arrayList.add(RouteStopRecord.fromCursor(cursor));
                }
            } catch (Exception e) {
                // On failure the rows read so far are still returned, possibly an empty list.
                logError(e);
            }
            return arrayList;
        } finally {
            closeResources(cursor, sQLiteDatabase);
        }
    }

    @Override // app.visited.queue.VisitedQueueDao
    public List<RouteStopRecord> getUnsent() {
        Cursor cursor = null;
        ArrayList arrayList = new ArrayList();
        SQLiteDatabase sQLiteDatabase = null;
        try {
            try {
                sQLiteDatabase = databaseManager.getReadableDb(this.logTag);
                // Only rows with Sent 0, which insertVisited always writes.
                cursor = sQLiteDatabase.query("VisitedQueue", null, "Sent = 0 ", null, null, null, null);
                while (cursor.moveToNext()) {
                    arrayList.add(RouteStopRecord.fromCursor(cursor));
                }
            } catch (Exception e) {
                logError(e);
            }
            return arrayList;
        } finally {
            closeResources(cursor, sQLiteDatabase);
        }
    }

    @Override // app.visited.queue.VisitedQueueDao
    public void insertVisited(int i, int i2, int i3, boolean z, Double d, Double d2, Float f, Long l) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("Route_id", Integer.valueOf(i));
        contentValues.put("Pos_id", Integer.valueOf(i2));
        contentValues.put("Comp_id", Integer.valueOf(i3));
        // The boolean is stored as 1 or 0.
        contentValues.put("Visited", Integer.valueOf(z ? 1 : 0));
        // Null coordinates, accuracy or time are stored as SQL NULL.
        contentValues.put("Lat", d);
        contentValues.put("Lng", d2);
        contentValues.put("Acc", f);
        contentValues.put("Time", l);
        contentValues.put("Sent", (Integer) 0);
        // LogTime is the device clock at insert, in epoch milliseconds, separate from the caller's
        // Time.
        contentValues.put("LogTime", Long.valueOf(Calendar.getInstance().getTimeInMillis()));
        SQLiteDatabase sQLiteDatabase = null;
        try {
            try {
                // On a unique-constraint conflict the old row is replaced, so Sent goes back to 0.
                sQLiteDatabase = databaseManager.getWritableDb(this.logTag);
                // 5 = SQLiteDatabase.CONFLICT_REPLACE
                sQLiteDatabase.insertWithOnConflict("VisitedQueue", null, contentValues, 5);
            } catch (Exception e) {
                logError(e);
            }
        } finally {
            closeResources(null, sQLiteDatabase);
        }
    }
}
