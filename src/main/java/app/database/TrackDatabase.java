/*
 * Stores location fixes in the ALTrack table of the ant_tracks SQLite database and moves them
 * through a send cycle driven by the status column. insertTrack writes each fix with status 0.
 * prepareBatch marks up to limit of those rows as status 1 unless a status 1 batch already exists.
 * loadPendingTracks reads that batch oldest first, and clearSentTracks deletes it so the next
 * prepareBatch can mark a new batch. Each data method opens the writable database and closes it
 * before returning.
 */
package app.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.location.LocationManager;

import app.common.AppLogger;

import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.LocationPoint;

import java.util.ArrayList;

public class TrackDatabase extends SQLiteOpenHelper {

    private static final int DB_VERSION = 3;
    private static final String TAG = TrackDatabase.class.getSimpleName();
    /**
     * The maximum number of new tracks that prepareBatch moves into one batch.
     */
    private int limit;

    public TrackDatabase(int sendTracksLimit) {
        super(ALApp.getInstance(), "ant_tracks", null, DB_VERSION);
        limit = sendTracksLimit;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE ALTrack ("
                    + "id integer primary key autoincrement, "
                    + "lat double, "
                    + "lng double, "
                    + "dt long, "
                    + "alt double, "
                    + "spd double, "
                    + "acc double, "
                    + "status integer, "
                    + "src integer, "
                    + "dsc text)");
            // These indexes serve the status filters and the dt ordering used by the queries
            // below. Any exception during creation is logged, not thrown.
            db.execSQL("CREATE INDEX IX_ALTRACK_STATUS ON ALTrack (status)");
            db.execSQL("CREATE INDEX IX_ALTRACK_DATETIME ON ALTrack (dt ASC)");
        } catch (Exception e) {
            AppLogger.logError(TAG, e);
        }
    }

    /**
     * Runs only the step for oldVersion + 1, inside one transaction. From version 2 that step adds
     * src; any other starting version runs no step. If an exception occurs,
     * setTransactionSuccessful is skipped, so endTransaction rolls the step back and the error is
     * only logged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.beginTransaction();
            int migrationVersion = oldVersion + 1;
            switch (migrationVersion) {
                case 3:
                    addSrcColumn(db);
                    break;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppLogger.logError(TAG, e);
        } finally {
            db.endTransaction();
        }
    }

    private void addSrcColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE ALTrack ADD COLUMN src INTEGER");
    }

    /**
     * Counts every track whose status is not 2, which includes both new rows and the current
     * batch. Returns 0 if the database is unavailable, if no row comes back, or if an error is
     * logged.
     */
    public synchronized int getTrackCount() {
        int result = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if (db != null) {
                try {
                    String sql = "SELECT COUNT(1) FROM ALTrack WHERE status NOT IN (2)";
                    try (Cursor cursor = db.rawQuery(sql, null)) {
                        if (cursor != null && cursor.moveToFirst()) {
                            result = cursor.getInt(0);
                        }
                    }
                } finally {
                    db.close();
                }
            }
        } catch (Exception e) {
            AppLogger.logError(TAG, e);
        }
        return result;
    }

    /**
     * Writes one fix with status 0 and records its provider in src. For example, a gps fix gets 0
     * and a fused fix gets 1. This method is not synchronized itself; its database work runs in
     * executeStatement.
     */
    public void insertTrack(Location location, String message) {
        // 1 for the fused provider, 0 for any other
        int source;

        switch (location.getProvider()) {
            case LocationManager.FUSED_PROVIDER:
                source = 1;
                break;
            case LocationManager.GPS_PROVIDER:
                source = 0;
                break;
            default:
                source = 0;
                break;
        }

        executeStatement("INSERT INTO ALTrack (lat, lng, dt, alt, spd, acc, status, dsc, src)"
                        + " VALUES (?,?,?,?,?,?,?,?,?)",
                new Object[]{location.getLatitude(),
                        location.getLongitude(),
                        location.getTime(),
                        location.getAltitude(),
                        location.getSpeed(),
                        location.getAccuracy(),
                        0, // new, not yet in a batch
                        message, source});
    }

    /**
     * Only SQLException is caught and logged, so other runtime errors reach the caller. The
     * try-with-resources block closes the database after each statement.
     */
    private synchronized void executeStatement(String sql, Object[] bindArgs) {
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            db.execSQL(sql, bindArgs);
        } catch (SQLException e) {
            AppLogger.logError(TAG, e);
        }
    }

    /**
     * Reads the status 1 batch ordered by dt. The SELECT column order must match the LocationPoint
     * constructor arguments, which the running index i walks from lat at 0 to src at 7. Returns an
     * empty list when there is no batch or on error, and a partial list if reading fails midway.
     */
    public synchronized ArrayList<LocationPoint> loadPendingTracks() {
        ArrayList<LocationPoint> tracks = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            if (db != null) {
                String sql = "SELECT lat, lng, dt, alt, spd, acc, dsc, src"
                        + " FROM ALTrack"
                        + " WHERE status = 1" // current batch
                        + " ORDER BY dt ASC";

                cursor = db.rawQuery(sql, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        int i = 0;
                        LocationPoint point = new LocationPoint(cursor.getDouble(i++),
                                cursor.getDouble(i++),
                                cursor.getLong(i++),
                                cursor.getDouble(i++),
                                cursor.getDouble(i++),
                                cursor.getDouble(i++),
                                cursor.getString(i++),
                                cursor.getInt(i));
                        tracks.add(point);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            AppLogger.logError(TAG, e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return tracks;
    }

    /**
     * Deletes the whole status 1 batch, so it belongs after the rows returned by loadPendingTracks
     * have been handled. Rows inserted since then keep status 0 and are untouched.
     */
    public synchronized void clearSentTracks() {
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            String sql = "DELETE FROM ALTrack WHERE status = 1";
            db.execSQL(sql);
        } catch (Exception e) {
            AppLogger.logError(TAG, e);
        }
    }

    /**
     * Returns true when a batch is ready. An existing status 1 batch is reported as it is, so no
     * new rows join it until it is cleared. Otherwise up to limit status 0 rows are marked: with
     * limit 50 and 120 new rows, 50 are marked. Returns false when there were no new rows, when
     * the database is unavailable, or when an error is logged.
     */
    public synchronized boolean prepareBatch() {
        boolean hasPending = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getWritableDatabase();
            if (db == null) {
                return false;
            }
            // Check for a batch that is already marked
            cursor = db.rawQuery("SELECT status FROM ALTrack WHERE status = 1 LIMIT 1", null);
            if (cursor != null && cursor.getCount() == 1) {
                hasPending = true;
                // The finally block still closes the cursor and the database on this early return.
                return true;
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            // Mark the next batch of new tracks
            String sql = String.format("UPDATE ALTrack SET status = 1 "
                    + "WHERE id IN (SELECT id FROM ALTrack WHERE status=0 LIMIT %s)", limit);
            db.execSQL(sql);
            // Check one more time
            cursor = db.rawQuery("SELECT status FROM ALTrack WHERE status = 1 LIMIT 1", null);
            if (cursor != null) {
                if (cursor.getCount() == 1) {
                    hasPending = true;
                } else {
                    hasPending = false;
                }
            }
        } catch (Exception e) {
            AppLogger.logError(TAG, e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return hasPending;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
