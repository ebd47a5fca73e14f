/*
 * Backs a paged list of companies stored in the local SQLite table comps and also writes comps and
 * CompsComDirections rows in bulk. The paging library calls loadInitial and loadRange; each call
 * rebuilds a WHERE clause from the current filter text and direction id, then queryComps reads one
 * page, ordered by name or by distance from a set location. The setters only change shared fields,
 * so a new filter, direction or location takes effect on the next load call. Every database access
 * opens through the shared DatabaseManager and ends in closeResources.
 */
package app.comps;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.text.TextUtils;

import app.database.DatabaseManager;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.al_classes.types.Mobi_Comps;
import com.mirabex.al_classes.types.Mobi_CompsComDirections;
import com.mirabex.mirabex.ORM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Level;

import app.common.AppLogger;
import androidx.paging.PositionalDataSource;

public class CompsDao extends PositionalDataSource<Mobi_Comps> {

    private static final String TAG = "a";
    /**
     * Direction id to filter on; -1 turns the direction condition off.
     */
    private int comDirectionId=-1;
    private String filter;
    /**
     * When null, pages are ordered by Comp_Name alone.
     */
    private Location location;
    private DatabaseManager dbManager;
    /**
     * Columns the text filter may search, loaded once in the constructor.
     */
    private ArrayList<MetaField> metaFields;




    public CompsDao() {
        dbManager = DatabaseManager.getInstance();
        loadMetaFields();
    }

    /**
     * Is_Bound is stored as 1 or 0, which readComps turns back into a boolean by comparing with 1.
     */
    private ContentValues compsToValues(Mobi_Comps comps) {

        ContentValues cv=new ContentValues();

        cv.put("Comp_Id",comps.Comp_Id);
        cv.put("Comp_Name",comps.Comp_Name);
        cv.put("Additional_Info", comps.Additional_Info);
        cv.put("Address", comps.Address);
        cv.put("ComDirections", comps.ComDirections);
        cv.put("Contact_Person", comps.Contact_Person);
        cv.put("Ext_Code", comps.Ext_Code);
        cv.put("ExtStr_Code", comps.ExtStr_Code);
        cv.put("Is_Bound", (comps.Is_Bound) ? 1 : 0);
        cv.put("lat", comps.lat);
        cv.put("lng", comps.lng);
        cv.put("Phone", comps.Phone);
        cv.put("RadiusVisit", comps.RadiusVisit);
        cv.put("Schedule", comps.Schedule);
        cv.put("TimeWork_Beg", comps.TimeWork_Beg);
        cv.put("TimeWork_End", comps.TimeWork_End);
        cv.put("Unload_Time", comps.Unload_Time);
        cv.put("UserField_1", comps.UserField_1);
        cv.put("UserField_2", comps.UserField_2);
        cv.put("UserField_3", comps.UserField_3);
        cv.put("UserField_4", comps.UserField_4);
        cv.put("UserField_5", comps.UserField_5);

        return cv;
    }

    private ContentValues directionsToValues(Mobi_CompsComDirections directions) {
        ContentValues cv = new ContentValues();
        cv.put("comp_id", directions.Comp_Id);
        cv.put("com_direction_id", directions.ComDirection_Id);
        cv.put("pricelist_id", directions.PriceList_Id);
        return cv;
    }

    /**
     * Ending an open transaction commits it only if setTransactionSuccessful ran; otherwise the
     * whole batch rolls back. The database is then released through the manager under the same tag
     * used to open it.
     */
    private void closeResources(Cursor cursor, SQLiteDatabase db) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        if (db != null) {
            if (db.isOpen()) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }
            dbManager.release(TAG);
        }
    }

    /**
     * Counts rows matching the same WHERE clause as queryComps so the paging total agrees with the
     * pages; on any error it logs and returns 0.
     */
    private int countComps() {
        int count = 0;
        String whereClause = buildWhereClause();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbManager.getWritableDb(TAG);
            // An empty clause leaves out WHERE, so all rows are counted.
            String selectQuery = "select COUNT(*) from comps" + (TextUtils.isEmpty(whereClause) ? "" : " WHERE " + whereClause);
            cursor = db.rawQuery(selectQuery, null);
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            AppLogger.logError(TAG, e);
        } finally {
            closeResources(cursor, db);
        }
        return count;
    }

    @SuppressLint("Range")
    private Mobi_Comps readComps(Cursor c) {
        return new Mobi_Comps(
                c.getInt(c.getColumnIndex("Comp_Id")),
                c.getString(c.getColumnIndex("Comp_Name")),
                c.getString(c.getColumnIndex("Address")),
                c.getInt(c.getColumnIndex("Is_Bound")) == 1,
                c.getDouble(c.getColumnIndex("lat")),
                c.getDouble(c.getColumnIndex("lng")),
                c.getString(c.getColumnIndex("TimeWork_Beg")),
                c.getString(c.getColumnIndex("TimeWork_End")),
                c.getInt(c.getColumnIndex("Unload_Time")),
                c.getLong(c.getColumnIndex("Ext_Code")),
                c.getString(c.getColumnIndex("ExtStr_Code")),
                c.getString(c.getColumnIndex("Additional_Info")),
                c.getString(c.getColumnIndex("Contact_Person")),
                c.getString(c.getColumnIndex("Phone")),
                c.getString(c.getColumnIndex("UserField_1")),
                c.getString(c.getColumnIndex("UserField_2")),
                c.getString(c.getColumnIndex("UserField_3")),
                c.getString(c.getColumnIndex("UserField_4")),
                c.getString(c.getColumnIndex("UserField_5")),
                c.getString(c.getColumnIndex("Schedule")),
                c.getString(c.getColumnIndex("ComDirections")),
                c.getDouble(c.getColumnIndex("RadiusVisit"))
        );
    }

    /**
     * Example with comDirectionId 5 and no filter: ComDirections = '5' OR ComDirections LIKE '5,%'
     * OR ComDirections LIKE '%,5,%' OR ComDirections LIKE '%,5', plus the NULL and empty cases, so
     * lists such as 5, 5,7, 3,5,7 and 3,5 match. Returns an empty string when neither condition
     * applies.
     */
    private String buildWhereClause() {
        String comDirectionIdStr = "";
        String filterStr = "";
        if (comDirectionId != -1) {
            // ComDirections holds a comma separated list of direction ids; empty or null means all directions
            comDirectionIdStr = String.format("%s = '%d' OR %s LIKE %s%d%s OR %s LIKE %s%d%s OR %s LIKE %s%d%s OR %s IS NULL OR %s = ''",
                    "ComDirections",
                    comDirectionId,
                    "ComDirections", "'", comDirectionId, ",%'",
                    "ComDirections", "'%,", comDirectionId, ",%'",
                    "ComDirections", "'%,", comDirectionId, "'",
                    "ComDirections",
                    "ComDirections");
        }
        if (!TextUtils.isEmpty(filter)) {
            // Single quotes are doubled so the filter text stays one SQL string literal inside
            // LIKE.
            String escapedFilter = filter.replace("'", "''");
            SQLiteDatabase db = null;
            try {
                db = dbManager.openDatabase(TAG);
                for (MetaField field : metaFields) {
                    // Meta fields with no matching column in comps are skipped, so the clause only
                    // names existing columns.
                    if (hasColumn(db, "comps", field.name)) {
                        if (TextUtils.isEmpty(filterStr)) {
                            // With filter ab and fields Comp_Name and Address this builds
                            // Comp_Name LIKE '%ab%' OR Address LIKE '%ab%'.
                            filterStr = String.format("%s LIKE %s%s%s", field.name,
                                    "'%", escapedFilter, "%'");
                        } else {
                            filterStr += String.format(" OR %s LIKE %s%s%s", field.name,
                                    "'%", escapedFilter, "%'");
                        }
                    }
                }
            } finally {
                closeResources(null, db);
            }
        }
        if (!TextUtils.isEmpty(comDirectionIdStr)) {
            if (!TextUtils.isEmpty(filterStr)) {
                // Parentheses keep the OR terms of each part grouped before joining them with AND.
                comDirectionIdStr = String.format("(%s) AND (%s)", filterStr, comDirectionIdStr);
            }
        } else {
            comDirectionIdStr = filterStr;
        }
        return comDirectionIdStr;
    }

    /**
     * Meta fields come back sorted by MFComparator, which fixes the order of the OR terms in the
     * filter.
     */
    private void loadMetaFields() {
        HashMap<?, MetaField> tempMetaMap = ORM.getMDMap("10801");
        metaFields = new ArrayList<>(tempMetaMap.values());
        Collections.sort(metaFields, MetaField.MFComparator);
        Iterator<MetaField> iterator = metaFields.iterator();
        while (iterator.hasNext()) {
            int hide = iterator.next().hide;

            // A field with bit 4 set in hide is removed and so is never searched.
            if ((hide & 4) == 4) {
                iterator.remove();
            }
        }
    }

    private static boolean hasColumn(SQLiteDatabase db, String tableName, String columnName) {
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null)) {
            int columnIndex = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                if (cursor.getString(columnIndex).equals(columnName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads up to count rows starting at row offset of the filtered, ordered result; on an error
     * it logs and returns whatever rows were read.
     */
    private List<Mobi_Comps> queryComps(int offset, int count) {

        List<Mobi_Comps> compsList = new ArrayList<>(count);
        String whereClause = buildWhereClause();
        SQLiteDatabase db = dbManager.openDatabase(TAG);
        String orderBy = "Comp_Name";
        String[] sortFields = null;
        if (this.location != null) {
            // Order by squared distance to the current location, then by name
            String locationStr = String.format("((?-%s)*(?-%s)+(?-%s)*(?-%s))", "lat", "lat", "lng", "lng");
            if (!TextUtils.isEmpty(locationStr)) {
                orderBy = locationStr + ", Comp_Name";
                // The four values bind in order to the ? marks of the ORDER BY expression, since
                // the WHERE clause has none. Example: location 10, 20 and a row at 11, 22 give
                // (10-11)^2 + (20-22)^2 = 5.
                sortFields = new String[]{String.valueOf(location.getLatitude()),
                        String.valueOf(location.getLatitude()),
                        String.valueOf(location.getLongitude()),
                        String.valueOf(location.getLongitude())};
            }
        }
        // SQLite reads LIMIT a, b as skip a rows, return at most b; offset 40 and count 20 give
        // rows 41 to 60.
        String limitValue = String.format("%d, %d", offset, count);
        Cursor cursor = null;
        try {
            cursor = db.query("comps", null, whereClause, sortFields, null, null, orderBy, limitValue);
            while (cursor.moveToNext()) {
                compsList.add(readComps(cursor));
            }
        } catch (Exception e) {
            AppLogger.logError(TAG, e);
        } finally {
            closeResources(cursor, db);
        }
        return compsList;
    }

    @Override
    public void loadInitial(LoadInitialParams params, LoadInitialCallback<Mobi_Comps> callback) {
        // The total is counted first because the paging helpers clamp the start position and size
        // to it.
        int totalCount = countComps();
        int pageStart = PositionalDataSource.computeInitialLoadPosition(params, totalCount);
        int pageLength = PositionalDataSource.computeInitialLoadSize(params, pageStart, totalCount);
        // The total is passed on so the list knows its full size even though only this page is
        // loaded.
        callback.onResult(queryComps(pageStart, pageLength), pageStart, totalCount);
    }

    @Override
    public void loadRange(LoadRangeParams params, LoadRangeCallback<Mobi_Comps> callback) {
        callback.onResult(queryComps(params.startPosition, params.loadSize));
    }

    /**
     * All rows go in one transaction; a row that clashes on a unique constraint replaces the
     * stored one.
     */
    public void insertComps(ArrayList<Mobi_Comps> compsArray) {
        SQLiteDatabase db = dbManager.openDatabase(TAG);
        try {
            db.beginTransaction();
            for (Mobi_Comps comps : compsArray) {
                ContentValues cv = compsToValues(comps);
                db.insertWithOnConflict("comps", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // Skipped when an insert throws, so closeResources rolls back every row of the batch;
            // the error is only logged at debug level.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppLogger.debug(TAG, e.getMessage());
        } finally {
            closeResources(null, db);
        }
    }

    /**
     * Same batch pattern as insertComps for the table linking companies to directions and price
     * lists.
     */
    public void insertCompsComDirections(ArrayList<Mobi_CompsComDirections> compsDirectionsArray) {
        SQLiteDatabase db = dbManager.openDatabase(TAG);
        try {
            db.beginTransaction();
            for (Mobi_CompsComDirections compsComDirections : compsDirectionsArray) {
                ContentValues cv = directionsToValues(compsComDirections);
                db.insertWithOnConflict("CompsComDirections", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // Without this call the batch is rolled back when closeResources ends the transaction.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppLogger.logWithThrowable(TAG, Level.ERROR, e);
        } finally {
            closeResources(null, db);
        }
    }

    public void deleteAllComps() {
        SQLiteDatabase db = dbManager.openDatabase(TAG);
        try {
            // A null where clause deletes every row.
            db.delete("comps", null, null);
        } catch (Exception e) {
            AppLogger.logError(TAG, e);
        } finally {
            closeResources(null, db);
        }
    }

    public void deleteAllCompsComDirections() {
        SQLiteDatabase db = dbManager.openDatabase(TAG);
        try {
            db.delete("CompsComDirections", null, null);
        } catch (Exception e) {
            AppLogger.logWithThrowable(TAG, Level.ERROR, e);
        } finally {
            closeResources(null, db);
        }
    }

    // Retries up to 10 times when the query fails
    public Mobi_Comps getCompById(int jId) {
        // Stays null when no row has this id or when all attempts fail.
        Mobi_Comps comp = null;
        int tryCount = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        while (tryCount < 10) {
            try {
                db = dbManager.openDatabase(TAG);
                String selection = "Comp_Id = ?";
                String[] selectionArgs = {String.valueOf(jId)};
                cursor = db.query("comps", null, selection, selectionArgs, null, null, null, null);
                // Only the first matching row is read.
                if (cursor.moveToNext()) {
                    comp = readComps(cursor);
                }
                // A successful query ends the loop whether or not a row was found.
                break;
            } catch (Exception e) {
                // The next attempt starts at once, with no wait between attempts.
                tryCount++;
                AppLogger.debug(TAG, e.getMessage());
            } finally {
                // Runs on every attempt, so each failed cursor and database handle is closed
                // before the retry.
                closeResources(cursor, db);
            }
        }
        return comp;
    }

    /**
     * A null or empty filter turns off text search; -1 turns off the direction condition.
     */
    public void setFilter(String filter, int comDirectionId) {
        this.filter = filter;
        this.comDirectionId = comDirectionId;
    }

    public void setLocation(Location currentLocation) {
        this.location = currentLocation;
    }

    public void setComDirectionId(int comDirectionId) {
        this.comDirectionId = comDirectionId;
    }
}
