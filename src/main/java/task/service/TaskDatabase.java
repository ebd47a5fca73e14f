/*
 * Keeps task results for a route, position, component and task in a local SQLite database reached
 * through the inherited databaseManager, using two tables. tasks_progress holds draft values per
 * product under a string key from buildKey: setTaskValue writes them, getStatusMap reads them, and
 * scheduleDelivery and sync wipe the whole table. tasks_queue holds results with a status and two
 * flags, Task_sended and Task_sended_azure. submitResult, scheduleDelivery and saveTask write its
 * rows, getDeliveryComps and getTaskRecords select rows by those flags, and updateStatus and
 * cancel set the flags to 1. Most methods log and swallow SQL errors, returning an empty or
 * default value instead.
 */
package task.service;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import app.database.BaseDao;

import com.mirabex.al_classes.types.Position_Task;
import com.mirabex.al_classes.types.ResponseDeliveryComps;
import com.mirabex.al_classes.types.Tasks;
import com.mirabex.mirabex.ORM;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.tasks.model.TaskItem;
import task.model.AzureTask;
import task.model.QueuedTask;

/**
 * Each method that touches the database asks databaseManager for its own handle and hands it to
 * closeResources in a finally block, so handles are not kept between calls.
 */
public class TaskDatabase extends BaseDao implements TaskService {

    /**
     * Used both as the log tag and as the name passed to databaseManager when each handle is
     * requested.
     */
    private static final String LOG_TAG = "b";
    /**
     * Produces Task_excuted_date for rows built by insertTaskRow; Locale.US keeps the digits ASCII
     * whatever the device locale is.
     */
    private SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * convertDate parses stored strings with this pattern and renders them again through
     * displayDateFormat.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

    @Override
    public Map<String, String> getStatusMap(int route, int posIdent, int compIdent, int taskIdent) {
        Map<String, String> result = new HashMap<>();

        SQLiteDatabase dbRead = null;
        Cursor currentCursor = null;
        try {
            dbRead = databaseManager.getReadableDb(LOG_TAG);

            dbRead.beginTransaction();
            // Reads the draft values that setTaskValue stored under the same key, one entry per
            // product.
            currentCursor = dbRead.rawQuery("SELECT product_id, Task_value FROM tasks_progress WHERE id = :id", new String[]{buildKey(route, posIdent, compIdent, taskIdent)});
            if (currentCursor.getCount() > 0) {
                while (currentCursor.moveToNext()) {
                    String product_id = currentCursor.getString(0);
                    // A NULL product_id maps to the empty-string key here, whereas getCounters
                    // uses "-1" for the same case.
                    if (product_id == null) product_id = "";
                    String taskValue = currentCursor.getString(1);
                    // Rows with a NULL value are left out, so the map holds only products that
                    // have a value.
                    if (taskValue != null) result.put(product_id, taskValue);
                }
                currentCursor.close();
            }
            // Reached only when nothing above threw, so a failed read does not mark the
            // transaction successful.
            dbRead.setTransactionSuccessful();
        } catch (SQLException e) {
            logError(e);
        } finally {
            closeResources(currentCursor, dbRead);
        }
        return result;
    }

    @Override
    @Deprecated
    public Tasks getTask(int taskId) {
        // Linear scan of the in-memory task list held by ORM, not the database; with no match a
        // new empty Tasks is returned, so callers such as saveDeliveryComps get a non-null object.
        for (Tasks task : ORM.route_comps.tasks) {
            if (task.Task_Id == taskId) return task;
        }
        return new Tasks();
    }

    @Override
    public void submitResult(int routeId, int posIdent, int taskID, int compId, String TaskName, int taskType, String taskTypeName, String taskCategoryname, String taskDate, String taskValue) {
        SQLiteDatabase dbRead = null;
        try {
            dbRead = databaseManager.getWritableDb(LOG_TAG);

            dbRead.beginTransaction();
            // Builds one queue row with status 1 and both sent flags 0, which makes it eligible
            // for getDeliveryComps for types other than 4 and 5, or for getTaskRecords for types 4
            // and 5 once Task_value is non-null. No product_id is set here.
            ContentValues cv = new ContentValues();
            cv.put("Task_Id", taskID);
            cv.put("Task_Desc", TaskName);
            cv.put("TaskType_Id", taskType);
            cv.put("TaskType_Name", taskTypeName);
            cv.put("TaskCategory_Name", taskCategoryname);
            cv.put("Comp_Id", compId);
            cv.put("Route_Id", routeId);
            cv.put("Pos_ID", posIdent);
            cv.put("Task_value", taskValue);
            cv.put("Task_excuted_date", taskDate);
            cv.put("TaskStatus_Id", 1);
            cv.put("Task_sended", 0);
            cv.put("Task_sended_azure", 0);

            // With CONFLICT_REPLACE, a row that clashes with this one on a unique constraint of
            // tasks_queue is removed before the insert, so resubmitting replaces rather than
            // fails.
            dbRead.insertWithOnConflict("tasks_queue", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            dbRead.setTransactionSuccessful();
        } catch (SQLException e) {
            logError(e);
        } finally {
            closeResources(null, dbRead);
        }
    }

    @Override
    public void sync() {
        SQLiteDatabase dbWrite = null;
        try {
            dbWrite = databaseManager.getWritableDb(LOG_TAG);

            // Only the draft table is cleared; rows in tasks_queue stay as they are. Throwable is
            // caught so any failure is logged instead of reaching the caller.
            clearProgressRows(dbWrite);
        } catch (Throwable e) {
            logError(e);
        } finally {
            closeResources(null, dbWrite);
        }
    }

    @Override
    @SuppressLint("Range")
    public Map<String, String> getCounters(int routeId, int posIdent, int compIdent, int taskIdent) {
        Map<String, String> result = new HashMap<>();

        // compIdent is not part of the filter, so rows for the same route, position and task from
        // any component are merged into one map.
        String selectionArgsPar[] = {String.valueOf(routeId), String.valueOf(posIdent), String.valueOf(taskIdent)};
        SQLiteDatabase dbRead = null;
        Cursor currentCursor = null;
        try {
            dbRead = databaseManager.getReadableDb(LOG_TAG);

            dbRead.beginTransaction();
            String key = buildKey(routeId, posIdent, compIdent, taskIdent);

            currentCursor = dbRead.query("tasks_queue", new String[]{"product_id", "Task_value", "TaskType_Id"}, "Route_Id =? AND Pos_ID =? AND Task_Id =? ",
                    selectionArgsPar, null, null, null);
            if (currentCursor.getCount() > 0) {
                while (currentCursor.moveToNext()) {
                    // A NULL product_id becomes the "-1" key; with several such rows, later rows
                    // overwrite earlier ones in the map.
                    String productId = "-1";
                    if (!currentCursor.isNull(currentCursor.getColumnIndex("product_id"))) {
                        productId = currentCursor.getString(currentCursor.getColumnIndex("product_id"));

                    }

                    String taskValue = currentCursor.getString(currentCursor.getColumnIndex("Task_value"));
                    int TaskType = currentCursor.getInt(currentCursor.getColumnIndex("TaskType_Id"));

                    // Type 3 values go through convertDate from the yyyy-MM-dd pattern to
                    // dd.MM.yyyy; a value that does not parse, such as "abc", comes back
                    // unchanged.
                    if (TaskType == 3) {
                        taskValue = convertDate(taskValue);
                    }
                    result.put(productId, taskValue);

                }
                currentCursor.close();
            }
            dbRead.setTransactionSuccessful();
        } catch (SQLException e) {
            logError(e);
        } finally {
            closeResources(currentCursor, dbRead);
        }
        return result;
    }

    @Override
    public boolean isAvailable(int route, int posIdent, int compIdent, int taskIdent) {

        String selectionArgs[] = {String.valueOf(route), String.valueOf(posIdent), String.valueOf(taskIdent)};
        boolean result = false;

        // Resets every matching queue row, across all components, to status 0, unsent and a NULL
        // value, so getCount then reports -1 for it and getTaskRecords skips it, while
        // getDeliveryComps still lists it for types other than 4 and 5.
        ContentValues cv = new ContentValues();
        cv.put("TaskStatus_Id", 0);
        cv.put("Task_sended", 0);
        cv.putNull("Task_value");

        SQLiteDatabase dbWrite = null;
        try {
            dbWrite = databaseManager.getWritableDb(LOG_TAG);

            dbWrite.beginTransaction();
            dbWrite.update("tasks_queue", cv, "Route_Id =? AND Pos_ID =? AND Task_Id =? ", selectionArgs);
            dbWrite.setTransactionSuccessful();

            // true means only that the update raised no SQLException; it is also true when no row
            // matched.
            result = true;
        } catch (SQLException e) {
            logError(e);
        } finally {
            closeResources(null, dbWrite);
        }
        return result;
    }

    @Override
    @SuppressLint("Range")
    public int getCount(int routeId, int posIdent, int compIdent, int taskIdent) {


        int result = -1;
        Cursor currentCursor = null;
        SQLiteDatabase dbWrite = null;
        try {
            String selectionArgs[] = {String.valueOf(routeId), String.valueOf(posIdent), String.valueOf(taskIdent)};

            dbWrite = databaseManager.getReadableDb(LOG_TAG);

            // Only rows with status 1 qualify and the first one decides the result. Example: such
            // a row with Task_sended 1 gives 1, with Task_sended 0 gives 0, and no such row gives
            // -1.
            currentCursor = dbWrite.query("tasks_queue", null, "Route_Id =? AND Pos_ID =? AND Task_Id =? AND TaskStatus_Id =1 ", selectionArgs, null, null, null);

            int countYrows = currentCursor.getCount();
            if (countYrows > 0) {
                // a failure while reading the found row yields 0, a failed query -1
                result = 0;
                currentCursor.moveToFirst();
                int taskstatus = currentCursor.getInt(currentCursor.getColumnIndex("TaskStatus_Id"));

                if (taskstatus != 0) {

                    result = currentCursor.getInt(currentCursor.getColumnIndex("Task_sended")) == 0 ? 0 : 1;

                } else {
                    result = -1;
                }
            } else {
                result = -1;
            }
        } catch (SQLException e) {
            logError(e);
        } finally {
            closeResources(currentCursor, dbWrite);
        }
        return result;
    }

    @Override
    @SuppressLint("Range")
    public List<QueuedTask> getDeliveryComps() {
        List<QueuedTask> list = new ArrayList<>();
        SQLiteDatabase dbWrite = null;
        Cursor currentCursor = null;
        try {
            dbWrite = databaseManager.getReadableDb(LOG_TAG);

            // The first SELECT takes unsent rows of every type except 4 and 5; the second takes
            // unsent rows of types 4 and 5 only once Task_sended_azure is 1, which cancel or
            // saveTask with a flag of 1 sets. The two halves filter on opposite TaskType_id
            // conditions, so UNION ALL does not list a row twice.
            currentCursor = dbWrite.rawQuery(" SELECT Route_Id,Pos_ID,Comp_Id,Task_Id,Task_value,TaskType_Id," +
                    "TaskStatus_Id,oper,product_id FROM tasks_queue WHERE Task_sended ='0' AND TaskType_id NOT IN('5','4')  UNION ALL " +
                    "SELECT Route_Id,Pos_ID,Comp_Id,Task_Id,Task_value,TaskType_Id,TaskStatus_Id,oper,product_id FROM tasks_queue WHERE  Task_sended='0' AND TaskType_id IN('5','4') AND Task_sended_azure='1'", null);
            if (currentCursor != null && currentCursor.getCount() > 0) {
                while (currentCursor.moveToNext()) {
                    // Each row is converted inside its own try, so one unreadable row is logged
                    // and skipped while the others are still returned.
                    try {
                        int routeID = currentCursor.getInt(currentCursor.getColumnIndex("Route_Id"));
                        int PosId = currentCursor.getInt(currentCursor.getColumnIndex("Pos_ID"));
                        int CompId = currentCursor.getInt(currentCursor.getColumnIndex("Comp_Id"));
                        int TaskID = currentCursor.getInt(currentCursor.getColumnIndex("Task_Id"));
                        int TaskType = currentCursor.getInt(currentCursor.getColumnIndex("TaskType_Id"));
                        int taskStatusId = currentCursor.getInt(currentCursor.getColumnIndex("TaskStatus_Id"));
                        String oper = currentCursor.getString(currentCursor.getColumnIndex("oper"));
                        int productID = currentCursor.getInt(currentCursor.getColumnIndex("product_id"));
                        String TaskValue = currentCursor.getString(currentCursor.getColumnIndex("Task_value"));
                        QueuedTask t = new QueuedTask(routeID, PosId, CompId, TaskID, TaskType, taskStatusId, TaskValue, productID,oper);
                        list.add(t);
                    } catch (Throwable e) {
                        logError(e);
                    }
                }
            }
        } catch (Exception ex) {
            logError(ex);

        } finally {
            closeResources(currentCursor, dbWrite);
        }
        return list;
    }

    @Override
    public List<AzureTask> getTaskRecords() {
        List<AzureTask> list = new ArrayList<>();
        SQLiteDatabase dbWrite = null;
        Cursor currentCursor = null;
        try {
            dbWrite = databaseManager.getReadableDb(LOG_TAG);

            // Selects type 4 and 5 rows with status 1 whose Task_sended_azure is still 0. Columns
            // are read by position in the order of this SELECT list, so changing the list means
            // changing the indexes below.
            currentCursor = dbWrite.rawQuery("SELECT Route_Id, Pos_ID, Task_Id, Task_value, product_id   FROM tasks_queue  WHERE Task_sended_azure='0' AND TaskStatus_Id='1' AND TaskType_Id IN('5','4') ", null);
            if (currentCursor != null && currentCursor.getCount() > 0) {
                while (currentCursor.moveToNext()) {

                    // Rows whose Task_value, index 3, is NULL are skipped.
                    if (!currentCursor.isNull(3)) {
                        AzureTask t = new AzureTask(currentCursor.getInt(0), currentCursor.getInt(1), currentCursor.getInt(2), currentCursor.getString(3), currentCursor.getInt(4));
                        list.add(t);

                    }

                }
            }
        } catch (Exception ex) {
            logError(ex);

        } finally {
            closeResources(currentCursor, dbWrite);
        }
        return list;
    }

    /**
     * Writes the full state of a QueuedTask with the two sent flags chosen by the caller;
     * saveDeliveryComps passes 1 and 1, so the row is picked up by neither getDeliveryComps nor
     * getTaskRecords.
     */
    public void saveTask(QueuedTask task, int taskSended, int TaskSendAzure) {
        ContentValues cv = new ContentValues();
        cv.put("Comp_Id", task.getCompId());
        cv.put("product_id", task.getProductId());
        cv.put("Task_Id", task.getTaskId());
        cv.put("Task_sended", taskSended);
        cv.put("Pos_ID", task.getPosId());
        cv.put("oper", task.getOper());
        cv.put("Route_Id", task.getRouteId());
        cv.put("Task_sended_azure", TaskSendAzure);
        cv.put("TaskType_Id", task.getTaskTypeId());
        String taskVal =task.getTaskValue();
        // TextUtils.isEmpty treats null and "" alike, so both are stored as SQL NULL, which
        // getTaskRecords then skips.
        if (!TextUtils.isEmpty(taskVal)) {
            cv.put("Task_value", taskVal);
        } else {
            cv.putNull("Task_value");
        }
        cv.put("TaskStatus_Id", task.getStatusId());

        SQLiteDatabase dbWrite = null;

        try {
            dbWrite = databaseManager.getWritableDb(LOG_TAG);

            dbWrite.beginTransaction();

            dbWrite.insertWithOnConflict("tasks_queue", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            dbWrite.setTransactionSuccessful();

        } catch (Exception ex) {
            logError(ex);
        } finally {

            closeResources(null, dbWrite);
        }


    }

    @SuppressLint("Range")
    public int getTaskSent(int routeId, int PosId, int TaskId, int productId) {
        // Gives the Task_sended of the first row matching route, position, task and product, or -1
        // when none matches or the read fails; the "1" limit keeps the cursor to one row.
        int result = -1;
        String[] selectionArgs = {String.valueOf(routeId), String.valueOf(PosId), String.valueOf(TaskId), String.valueOf(productId)};
        Cursor currentCursor = null;
        SQLiteDatabase dbRead = null;
        try {
            dbRead = databaseManager.getReadableDb(LOG_TAG);
            currentCursor = dbRead.query("tasks_queue", null, "Route_Id = ? AND Pos_ID = ? AND Task_Id = ? AND product_id = ?  ", selectionArgs, null, null, null, "1");
            if (currentCursor.moveToFirst()) {
                result = currentCursor.getInt(currentCursor.getColumnIndex("Task_sended"));
            }

        } catch (Throwable e) {
            logError(e);
        } finally {
            closeResources(currentCursor, dbRead);
        }
        return result;
    }

    @Override
    public void updateStatus(int routeId, int posIdent, int taskId, int productId) {
        SQLiteDatabase dbWrite = null;
        try {
            String[] args = {String.valueOf(routeId), String.valueOf(posIdent), String.valueOf(taskId), String.valueOf(productId)};

            ContentValues cv = new ContentValues();
            // Setting Task_sended to 1 takes the matching rows out of both halves of
            // getDeliveryComps and makes getTaskSent report 1. No transaction is opened, so this
            // single update commits on its own.
            cv.put("Task_sended", 1);

            dbWrite = databaseManager.getWritableDb(LOG_TAG);
            dbWrite.update("tasks_queue", cv, "Route_Id = ? AND Pos_ID = ? AND Task_Id = ? AND product_id = ?", args);

        } catch (Exception ex) {
            logError(ex);
        } finally {

            closeResources(null, dbWrite);
        }
    }

    @Override
    public void scheduleDelivery(int route, int posIdent, int compIdent, int taskID, int taskTypeID, Calendar taskDate, Map<Integer, String> data) {
        SQLiteDatabase dbWrite = null;
        try {
            dbWrite = databaseManager.getWritableDb(LOG_TAG);
            // All products are written in one transaction: for each map entry saveTaskLine deletes
            // the queue row for that task, component, route, position and product and inserts a
            // fresh one with status 1 and both flags 0.
            dbWrite.beginTransaction();

            String key = buildKey(route, posIdent, compIdent, taskID);

            for (Map.Entry<Integer, String> entry : data.entrySet()) {
                int product = entry.getKey();
                String value = entry.getValue();

                saveTaskLine(dbWrite, key, route, posIdent, compIdent, taskID, product, taskTypeID, value, taskDate);
            }
            // Deletes every draft row, not only those under this key; an empty map still clears
            // the draft table.
            clearProgressRows(dbWrite);
            dbWrite.setTransactionSuccessful();
        } catch (SQLException e) {
            logError(e);
        } finally {
            closeResources(null, dbWrite);
        }
    }

    @Override
    public void saveDeliveryComps(final ResponseDeliveryComps data) {
        // Returns early on null or empty input, which also keeps get(0) below from failing on an
        // empty list.
        if (data.Task_List == null || data.Task_List.size() <= 0) {
            return;
        }

        List<Position_Task> positionTaskDatas = new ArrayList<Position_Task>();
        // Sorting in place by Task_Id, then Product_Id, puts entries of the same task next to each
        // other, which the grouping below depends on; the caller's list order changes as a side
        // effect.
        Collections.sort(data.Task_List, new Comparator<Position_Task>() {
            @Override
            public int compare(final Position_Task object1, final Position_Task object2) {
                int taskDiff = Integer.compare(object1.Task_Id, object2.Task_Id);
                if (taskDiff == 0) {
                    return Integer.compare(object1.Product_Id, object2.Product_Id);
                }
                return taskDiff;
            }
        });
        // Task_List keeps the first entry of each Task_Id group
        Position_Task next, previous;
        previous = data.Task_List.get(0);

        // Example with Task_Ids 1, 1, 2 after sorting: previous starts at the first 1, the second
        // 1 changes nothing, at 2 the first 1 is added and previous becomes the 2, and after the
        // loop the 2 is added, leaving two entries.
        for (Position_Task taskData : data.Task_List) {
            next = taskData;
            if (next.Task_Id != previous.Task_Id) {
                positionTaskDatas.add(previous);
                previous = next;
            }

            Tasks task = getTask(taskData.Task_Id);
            TaskItem taskItem = new TaskItem(data, task, taskData.TaskStatus_Id, taskData.Task_Value);

            QueuedTask queuedTask = new QueuedTask(data.Route_Id, data.Pos_Ident, data.Comp_Id, taskData.Task_Id, task.TaskType_Id, taskData.TaskStatus_Id, taskData.Task_Value, taskData.Product_Id,"edit");
            // getTaskSent gives -1 when no local row exists and 1 when it was sent, so only a
            // local row still waiting to be sent, with 0, is kept from being overwritten by this
            // data.
            boolean isAvailable = getTaskSent(data.Route_Id, data.Pos_Ident, taskData.Task_Id, taskData.Product_Id) != 0;

            // Also needs a getTaskDetailId() of 0 or a product id other than -1; saved rows carry
            // oper "edit" and both sent flags 1.
            if (isAvailable && (taskItem.getTaskDetailId() == 0 || queuedTask.getProductId() != -1)) {
                saveTask(queuedTask, 1, 1);
            }
        }

        if (!positionTaskDatas.contains(previous)) positionTaskDatas.add(previous);
        // The input object is changed: its list is replaced by one entry per Task_Id.
        data.Task_List = positionTaskDatas;
    }

    @Override
    public void cancel(int routeId, int posIdent, int taskId, int productId) {
        SQLiteDatabase dbWrite = null;
        try {
            String[] args = {String.valueOf(routeId), String.valueOf(posIdent), String.valueOf(taskId), String.valueOf(productId)};
            ContentValues cv = new ContentValues();
            // Setting Task_sended_azure to 1 drops type 4 and 5 rows from getTaskRecords and,
            // while Task_sended is still 0, lets them appear in the second half of
            // getDeliveryComps.
            cv.put("Task_sended_azure", 1);
            dbWrite = databaseManager.getWritableDb(LOG_TAG);
            dbWrite.update("tasks_queue", cv, "Route_Id = ? AND Pos_ID = ? AND Task_Id = ? AND product_id = ? ", args);
        } catch (Exception ex) {
            logError(ex);

        } finally {
            closeResources(null, dbWrite);
        }
    }

    @Override
    public String getTaskValue(int route, int posIdent, int compIdent, int taskIdent, int productIdent) {
        String val = null;
        Cursor currentCursor = null;
        SQLiteDatabase dbWrite = null;
        try {
            String selectionArgs[] = {String.valueOf(route), String.valueOf(posIdent), String.valueOf(taskIdent), String.valueOf(productIdent)};

            dbWrite = databaseManager.getReadableDb(LOG_TAG);

            // compIdent is not in the filter. With the "1" limit the loop reads at most one row,
            // and null is returned when no row matches, the stored value is NULL or the query
            // fails.
            currentCursor = dbWrite.query("tasks_queue", new String[]{"Task_value"}, "Route_Id =? AND Pos_ID =? AND Task_Id =? AND product_id =? ", selectionArgs, null, null, null, "1");
            int countYrows = currentCursor.getCount();
            if (countYrows > 0) {
                while (currentCursor.moveToNext()) {
                    val = currentCursor.getString(0);
                }
                currentCursor.close();
            }
        } catch (SQLException e) {
            logError(e);
        } finally {
            closeResources(currentCursor, dbWrite);
        }

        return val;
    }

    @Override
    public void setTaskValue(int route, int posIdent, int compIdent, int taskIdent, int productIdent, String value) {
        SQLiteDatabase dbWrite = null;
        try {
            dbWrite = databaseManager.getWritableDb(LOG_TAG);
            dbWrite.beginTransaction();

            // Uses the same key as getStatusMap, so values set here are returned there until sync
            // or scheduleDelivery clears the table.
            String key = buildKey(route, posIdent, compIdent, taskIdent);
            saveProgressRow(dbWrite, key, productIdent, value);

            dbWrite.setTransactionSuccessful();
        } catch (SQLException e) {
            logError(e);
        } finally {
            closeResources(null, dbWrite);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String formatTimestamp(Calendar date) {
        // Formats in the formatter's default time zone.
        return timestampFormat.format(date.getTime());
    }

    private String convertDate(String date) {
        try {
            // Any failure, including a null or unparseable input, is swallowed and the original
            // string is returned.
            Date d = dateFormat.parse(date);
            date = displayDateFormat.format(d);
        } catch (Exception e) {
        }
        return date;
    }

    // key order: route, position, task, component
    private String buildKey(int routeId, int posIdent, int compIdent, int taskId) {
        // Example: route 7, position 3, component 9, task 42 gives "7_3_42_9"; the leading empty
        // string makes the first + a string concatenation instead of an integer sum.
        return "" + routeId + "_" + posIdent + "_" + taskId + "_" + compIdent;
    }

    private void clearProgressRows(SQLiteDatabase dbWrite) {
        // A null where clause deletes every row of tasks_progress.
        dbWrite.delete("tasks_progress", null, null);
    }

    private void saveTaskLine(SQLiteDatabase dbWrite, String key, int routeId, int posIdent, int compIdent, int taskID, int product, int taskTypeID, String value, Calendar taskDate) {
        // The argument order must match the placeholders below: task, component, route, position,
        // product. Deleting first means the following insert does not leave an older row for that
        // combination beside the new one.
        String selectionArgs[] = {String.valueOf(taskID), String.valueOf(compIdent), String.valueOf(routeId), String.valueOf(posIdent), String.valueOf(product)};

        deleteQueued(dbWrite, "Task_Id = ? AND Comp_Id = ? AND Route_Id = ? AND Pos_ID = ? AND product_id = ? ", selectionArgs);

        insertTaskRow(routeId, posIdent, compIdent, taskID, product, taskTypeID, value, taskDate, dbWrite);
    }

    private void deleteQueued(SQLiteDatabase dbWriteLOCAL, String whereClause, String[] whereArgs) {
        // Logs the count of rows that delete removed.
        int resultInsert = dbWriteLOCAL.delete("tasks_queue", whereClause, whereArgs);
        Log.d(LOG_TAG, "setDetailTaskLineDone: deleted = " + resultInsert);
    }

    private void insertTaskRow(int routeId, int posIdent, int compIdent, int taskID, int product, int taskTypeID, String value, Calendar taskDate, SQLiteDatabase dbWriteLOCAL) {
        ContentValues cv = new ContentValues();
        cv.put("Task_Id", taskID);
        cv.put("Comp_Id", compIdent);
        cv.put("Route_Id", routeId);
        cv.put("Pos_ID", posIdent);
        // product_id is stored as text here, while saveTask puts the int from QueuedTask.
        cv.put("product_id", String.valueOf(product));
        cv.put("Task_value", value);
        cv.put("TaskStatus_Id", 1);
        cv.put("TaskType_Id", taskTypeID);
        cv.put("Task_excuted_date", formatTimestamp(taskDate));
        cv.put("Task_sended", 0);
        cv.put("Task_sended_azure", 0);

        // The logged value is the new row id, or -1 if the insert failed.
        long resultInsert = dbWriteLOCAL.insertWithOnConflict("tasks_queue", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        Log.d(LOG_TAG, "setDetailTaskLineDone: " + resultInsert);
    }

    private void saveProgressRow(SQLiteDatabase dbWrite, String key, int product, String value) {
        // A null value deletes the draft row for this key and product instead of storing it, so
        // getStatusMap no longer lists that product; a non-null value replaces any clashing row.
        if (value != null) {
            ContentValues cv = new ContentValues();
            cv.put("id", key);
            cv.put("product_id", String.valueOf(product));
            cv.put("Task_value", value);

            dbWrite.insertWithOnConflict("tasks_progress", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            String selectionArgs[] = {key, String.valueOf(product)};
            dbWrite.delete("tasks_progress", "id = ? AND product_id = ?", selectionArgs);
        }
    }

}
