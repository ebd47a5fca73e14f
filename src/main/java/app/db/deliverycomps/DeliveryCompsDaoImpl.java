/*
 * Stores RequestDeliveryComps records as rows of the SQLite table request_delivery_comps and reads
 * them back. toContentValues flattens each record into one row and fromCursor rebuilds it, so both
 * methods and the table schema must agree on column names. Writes run inside a transaction on a
 * writable handle, and reads run on a readable handle. Every method catches exceptions, logs them
 * through BaseDao and releases the cursor and database in finally. Callers therefore never see a
 * failure: lookups return an empty or partial list, and the count returns 0.
 */
package app.db.deliverycomps;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.BaseDao;

import app.database.DatabaseHelper;

import com.mirabex.al_classes.types.RequestDeliveryComps;

import java.util.ArrayList;
import java.util.List;

public class DeliveryCompsDaoImpl extends BaseDao implements DeliveryCompsDao {

    /**
     * Maps every field to a column of the same name. The three booleans are stored as 1 or 0, and
     * fromCursor turns them back into booleans by comparing with 1. Pos_Id and DocDate are the
     * columns that updateCountResponse and the date queries filter on.
     */
    private ContentValues toContentValues(RequestDeliveryComps source) {
        ContentValues values = new ContentValues();
        values.put("Address", source.Address);
        values.put("Auto_Name", source.Auto_Name);
        values.put("Auto_Name_Resp", source.Auto_Name_Resp);
        values.put("AutoGroupId_List", source.AutoGroupId_List);
        values.put("AutoGroups_List", source.AutoGroups_List);
        values.put("Comp_Id", source.Comp_Id);
        values.put("Comp_Name", source.Comp_Name);
        values.put("CompGroup_Name", source.CompGroup_Name);
        values.put("Count_Response", source.Count_Response);
        values.put("DocUserField_1", source.DocUserField_1);
        values.put("DocUserField_2", source.DocUserField_2);
        values.put("DocUserField_3", source.DocUserField_3);
        values.put("DocUserField_4", source.DocUserField_4);
        values.put("DocUserField_5", source.DocUserField_5);
        values.put("Ext_Code", source.Ext_Code);
        values.put("Ext_Ident", source.Ext_Ident);
        values.put("ExtStr_Code", source.ExtStr_Code);
        values.put("InCompatibilityGroup_Name", source.InCompatibilityGroup_Name);
        values.put("Is_Bound", source.Is_Bound ? 1 : 0);
        values.put("Is_Postponed", source.Is_Postponed ? 1 : 0);
        values.put("Is_RefDeleted", source.Is_RefDeleted ? 1 : 0);
        values.put("Load_Time_Qty", source.Load_Time_Qty);
        values.put("LoadType_Name", source.LoadType_Name);
        values.put("Many_ProductGroups", source.Many_ProductGroups);
        values.put("Note", source.Note);
        values.put("Pos_Id", source.Pos_Id);
        values.put("Priority_Name", source.Priority_Name);
        values.put("ProductGroups_List", source.ProductGroups_List);
        values.put("Profit", source.Profit);
        values.put("Qty", source.Qty);
        values.put("QtyV", source.QtyV);
        values.put("QtyW", source.QtyW);
        values.put("Request_Id", source.Request_Id);
        values.put("Request_Num", source.Request_Num);
        values.put("Route_Id", source.Route_Id);
        values.put("ShiftDayId_List", source.ShiftDayId_List);
        values.put("ShiftDays_List", source.ShiftDays_List);
        values.put("TaskId_List", source.TaskId_List);
        values.put("Tasks_List", source.Tasks_List);
        values.put("TimeReady_Delivery", source.TimeReady_Delivery);
        values.put("TimeWork_Beg", source.TimeWork_Beg);
        values.put("TimeWork_End", source.TimeWork_End);
        values.put("Unload_Time", source.Unload_Time);
        values.put("Unload_Time_Qty", source.Unload_Time_Qty);
        values.put("UserField_1", source.UserField_1);
        values.put("UserField_2", source.UserField_2);
        values.put("UserField_3", source.UserField_3);
        values.put("UserField_4", source.UserField_4);
        values.put("UserField_5", source.UserField_5);
        values.put("Warehouse_Name", source.Warehouse_Name);
        values.put("Warehouse_Name_CrossDock", source.Warehouse_Name_CrossDock);
        values.put("DocDate", source.DocDate);
        return values;
    }

    /**
     * Rebuilds a record from the cursor's current row. The arguments follow the constructor's
     * positional parameter order, not the order in toContentValues; for example, AutoGroupId_List
     * comes before Auto_Name here. Adding or moving a column means editing this call at the
     * matching position, and swapping two String arguments would still compile while mixing up
     * fields. getColumnIndex returns -1 for an absent column, so every name here must be in the
     * queried projection, which holds because queryComps selects all columns.
     */
    private RequestDeliveryComps fromCursor(Cursor cursor) {
        return new RequestDeliveryComps(cursor.getString(cursor.getColumnIndex("Address")),
                cursor.getString(cursor.getColumnIndex("AutoGroupId_List")),
                cursor.getString(cursor.getColumnIndex("AutoGroups_List")),
                cursor.getString(cursor.getColumnIndex("Auto_Name")),
                cursor.getString(cursor.getColumnIndex("Auto_Name_Resp")),
                cursor.getString(cursor.getColumnIndex("CompGroup_Name")),
                cursor.getInt(cursor.getColumnIndex("Comp_Id")),
                cursor.getString(cursor.getColumnIndex("Comp_Name")),
                cursor.getInt(cursor.getColumnIndex("Count_Response")),
                cursor.getString(cursor.getColumnIndex("DocUserField_1")),
                cursor.getString(cursor.getColumnIndex("DocUserField_2")),
                cursor.getString(cursor.getColumnIndex("DocUserField_3")),
                cursor.getString(cursor.getColumnIndex("DocUserField_4")),
                cursor.getString(cursor.getColumnIndex("DocUserField_5")),
                cursor.getString(cursor.getColumnIndex("ExtStr_Code")),
                cursor.getLong(cursor.getColumnIndex("Ext_Code")),
                cursor.getString(cursor.getColumnIndex("Ext_Ident")),
                cursor.getString(cursor.getColumnIndex("InCompatibilityGroup_Name")),
                cursor.getInt(cursor.getColumnIndex("Is_Bound")) == 1,
                cursor.getInt(cursor.getColumnIndex("Is_Postponed")) == 1,
                cursor.getInt(cursor.getColumnIndex("Is_RefDeleted")) == 1,
                cursor.getString(cursor.getColumnIndex("LoadType_Name")),
                cursor.getDouble(cursor.getColumnIndex("Load_Time_Qty")),
                cursor.getInt(cursor.getColumnIndex("Many_ProductGroups")),
                cursor.getString(cursor.getColumnIndex("Note")),
                cursor.getInt(cursor.getColumnIndex("Pos_Id")),
                cursor.getString(cursor.getColumnIndex("Priority_Name")),
                cursor.getString(cursor.getColumnIndex("ProductGroups_List")),
                cursor.getDouble(cursor.getColumnIndex("Profit")),
                cursor.getDouble(cursor.getColumnIndex("Qty")),
                cursor.getDouble(cursor.getColumnIndex("QtyV")),
                cursor.getDouble(cursor.getColumnIndex("QtyW")),
                cursor.getInt(cursor.getColumnIndex("Request_Id")),
                cursor.getString(cursor.getColumnIndex("Request_Num")),
                cursor.getInt(cursor.getColumnIndex("Route_Id")),
                cursor.getString(cursor.getColumnIndex("ShiftDayId_List")),
                cursor.getString(cursor.getColumnIndex("ShiftDays_List")),
                cursor.getString(cursor.getColumnIndex("TaskId_List")),
                cursor.getString(cursor.getColumnIndex("Tasks_List")),
                cursor.getString(cursor.getColumnIndex("TimeReady_Delivery")),
                cursor.getString(cursor.getColumnIndex("TimeWork_Beg")),
                cursor.getString(cursor.getColumnIndex("TimeWork_End")),
                cursor.getString(cursor.getColumnIndex("Unload_Time")),
                cursor.getString(cursor.getColumnIndex("Unload_Time_Qty")),
                cursor.getString(cursor.getColumnIndex("UserField_1")),
                cursor.getString(cursor.getColumnIndex("UserField_2")),
                cursor.getString(cursor.getColumnIndex("UserField_3")),
                cursor.getString(cursor.getColumnIndex("UserField_4")),
                cursor.getString(cursor.getColumnIndex("UserField_5")),
                cursor.getString(cursor.getColumnIndex("Warehouse_Name")),
                cursor.getString(cursor.getColumnIndex("Warehouse_Name_CrossDock")),
                cursor.getString(cursor.getColumnIndex("DocDate")));
    }

    /**
     * Queries request_delivery_comps and converts each row in cursor order. selection and
     * selectionArgs bind like standard SQLiteDatabase.query placeholders, and a null orderBy
     * leaves the row order to SQLite. The returned list is never null: it is empty when nothing
     * matches, and if reading fails midway it still holds the rows converted before the exception.
     */
    private List<RequestDeliveryComps> queryComps(String selection, String[] selectionArgs, String orderBy) {
        List<RequestDeliveryComps> list = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = databaseManager.getReadableDb(logTag);
        try {
            // Passing null as the column array selects every column, which fromCursor needs.
            cursor = db.query("request_delivery_comps", null, selection, selectionArgs, null, null, orderBy);
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } catch (Exception e) {
            logError(e);
        } finally {
            // Runs after success and after failure, so both handles are released even when the
            // query throws; cursor is still null here if db.query itself failed.
            closeResources(cursor, db);
        }
        return list;
    }

    /**
     * Inserts all records inside one transaction. With CONFLICT_REPLACE, a record that collides
     * with an existing row on a unique or primary key of the table replaces that row instead of
     * failing. setTransactionSuccessful is reached only if every insert returned without throwing.
     * An exception skips it, is logged, and the method returns normally. An empty list begins and
     * marks a transaction that contains no inserts.
     */
    @Override
    public void saveAllComps(List<RequestDeliveryComps> comps) {
        SQLiteDatabase database = databaseManager.getWritableDb(logTag);
        try {
            database.beginTransaction();
            for (RequestDeliveryComps comp : comps) {
                database.insertWithOnConflict("request_delivery_comps", null, toContentValues(comp), SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            logError(e);
        } finally {
            closeResources(null, database);
        }
    }

    /**
     * Deletes every row of the table, because a null where clause in delete matches all rows. Like
     * the other writes, it runs in a transaction and logs errors instead of throwing them.
     */
    @Override
    public void clear() {
        SQLiteDatabase database = databaseManager.getWritableDb(logTag);
        try {
            database.beginTransaction();
            database.delete("request_delivery_comps", null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            logError(e);
        } finally {
            closeResources(null, database);
        }
    }

    /**
     * Sets Count_Response to the same value on every row whose Pos_Id appears in pos_ids. pos_ids
     * is inserted as text between the parentheses of the IN clause, with no bound arguments, so it
     * must already be a comma-separated list of SQL values. For example, "12,15" with count 3
     * gives WHERE Pos_Id IN (12,15), and both rows get Count_Response 3.
     */
    @Override
    public void updateCountResponse(String pos_ids, int count_response) {
        SQLiteDatabase database = databaseManager.getWritableDb(logTag);
        try {
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("Count_Response", count_response);
            database.update("request_delivery_comps", values, "Pos_Id" + " IN (" + pos_ids + ") ", null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            logError(e);
        } finally {
            closeResources(null, database);
        }
    }

    /**
     * Counts the rows whose DocDate equals docDate, which is bound as a query parameter. COUNT(*)
     * returns exactly one row even when nothing matches, and the alias Total lets the code read it
     * by name. The count stays 0 if the query throws. SuppressLint("Range") silences the lint
     * warning that getColumnIndex may return -1.
     */
    @SuppressLint("Range")
    @Override
    public int countCompsByDocDate(String docDate) {
        SQLiteDatabase db = databaseManager.getReadableDb(logTag);
        Cursor cursor = null;
        int count = 0;

        try {

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT COUNT(*) as Total FROM ");
            sql.append("request_delivery_comps");
            sql.append(" WHERE ");
            sql.append("DocDate").append(" = ? ");

            // The third argument is the cancellation signal; null means the query cannot be
            // cancelled.
            cursor = db.rawQuery(sql.toString(), new String[]{docDate}, null);

            // moveToNext steps onto the single result row; if it returns false, count keeps its
            // initial 0.
            if (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("Total"));
            }

        } catch (Exception e) {
            logError(e);
        } finally {
            closeResources(cursor, db);
        }

        return count;
    }

    /**
     * Returns the full rows whose DocDate equals docDate, with no ORDER BY, so their order is left
     * to SQLite.
     */
    @Override
    public List<RequestDeliveryComps> getCompsByDocDate(String docDate) {
        return queryComps("DocDate" + " = ? ", new String[]{docDate}, null);
    }
}
