/*
 * Defines the queue of task results recorded against a route position, as one CREATE statement
 * plus column-name constants for queries. Each row stores a task's status, value, description,
 * type and category names, and its executed date. It also carries two sent flags, so sending code
 * can pick pending rows for each flag independently.
 */
package app.database;

public class TasksQueueTable {
    /**
     * The format arguments are the table name, then fifteen column names in declared order, then
     * four key columns; these are compile-time constants, so referring to them before their
     * declarations still yields their values.
     */
    public static final String createTableSql =
            String.format("CREATE TABLE `%s` ( `%s` INTEGER NOT NULL, `%s` INTEGER NOT NULL, `%s` INTEGER NOT NULL, " +
                            "`%s` INTEGER NOT NULL DEFAULT -1, `%s` INTEGER, `%s` INTEGER, `%s` INTEGER NOT NULL DEFAULT 0, `%s` TEXT, " +
                            "`%s` TEXT DEFAULT 'edit', `%s` INTEGER NOT NULL DEFAULT 0, `%s` INTEGER NOT NULL DEFAULT 0, `%s` TEXT, " +
                            "`%s` TEXT, `%s` TEXT, `%s` TEXT, PRIMARY KEY(%s, %s, %s, %s));",
                    TasksQueueTable.TABLE_NAME,
                    TasksQueueTable.COL_ROUTE_ID,
                    TasksQueueTable.COL_POS_ID,
                    TasksQueueTable.COL_COMP_ID,
                    TasksQueueTable.COL_PRODUCT_ID,
                    TasksQueueTable.COL_TASK_ID,
                    TasksQueueTable.COL_TASK_TYPE_ID,
                    TasksQueueTable.COL_TASK_STATUS,
                    TasksQueueTable.COL_VALUE,
                    TasksQueueTable.COL_OPERATION,
                    TasksQueueTable.COL_SENT,
                    TasksQueueTable.COL_SENT_AZURE,
                    TasksQueueTable.COL_TASK_TEXT,
                    TasksQueueTable.COL_TASK_TYPE_NAME,
                    TasksQueueTable.COL_TASK_CATEGORY_NAME,
                    TasksQueueTable.COL_TASK_FACT,
                    TasksQueueTable.COL_ROUTE_ID,
                    TasksQueueTable.COL_POS_ID,
                    TasksQueueTable.COL_TASK_ID,
                    TasksQueueTable.COL_PRODUCT_ID);

    public static final String TABLE_NAME = "tasks_queue";
    public static final String COL_ROUTE_ID = "Route_Id";
    public static final String COL_POS_ID = "Pos_ID";
    public static final String COL_COMP_ID = "Comp_Id";
    /**
     * product_id is NOT NULL DEFAULT -1 and part of the key, so a task without a product is stored
     * under product -1: route 5, pos 2, task 7 gives the key (5, 2, 7, -1). Comp_Id is not part of
     * the key.
     */
    public static final String COL_PRODUCT_ID = "product_id";
    public static final String COL_TASK_ID = "Task_Id";
    public static final String COL_TASK_TYPE_ID = "TaskType_Id";
    public static final String COL_TASK_STATUS = "TaskStatus_Id";
    public static final String COL_VALUE = "Task_value";
    public static final String COL_OPERATION = "oper";
    public static final String COL_SENT = "Task_sended";
    public static final String COL_SENT_AZURE = "Task_sended_azure";
    public static final String COL_TASK_TEXT = "Task_Desc";
    public static final String COL_TASK_TYPE_NAME = "TaskType_Name";
    public static final String COL_TASK_CATEGORY_NAME = "TaskCategory_Name";
    public static final String COL_TASK_FACT = "Task_excuted_date";
}
