/*
 * Builds, at class load, the statement that creates request_delivery_comps if it is missing: 52
 * TEXT, INTEGER and REAL columns for delivery request positions, keyed on the Request_Id and
 * Pos_Id pair.
 */
package app.database;

public class RequestDeliveryTable
{
    /**
     * Types are bound by position only, because each %s takes the next name in the argument list.
     * The seventh name, Comp_Id, fills the first INTEGER slot, and Load_Time_Qty lands on the
     * first REAL slot. Adding a column therefore needs a typed slot and a name at matching points.
     * The last two arguments repeat Request_Id and Pos_Id for the primary key clause.
     */
    public static final String createSql = String.format("CREATE TABLE IF NOT EXISTS `%s` (\n" +
                    "`%s` TEXT, `%s` TEXT, `%s` TEXT, `%s` TEXT, `%s` TEXT, `%s` TEXT, `%s` INTEGER, " +
                    "`%s` TEXT, `%s` INTEGER, `%s` TEXT, `%s` TEXT, `%s` TEXT, `%s` TEXT, `%s` TEXT, " +
                    "`%s` TEXT, `%s` INTEGER, `%s` TEXT, `%s` TEXT, `%s` INTEGER, `%s` INTEGER, `%s` INTEGER, " +
                    "`%s` TEXT, `%s` REAL, `%s` INTEGER, `%s` TEXT, `%s` INTEGER, `%s` TEXT, `%s` TEXT, " +
                    "`%s` REAL, `%s` REAL, `%s` REAL, `%s` REAL, `%s` INTEGER, `%s` TEXT, `%s` INTEGER, " +
                    "`%s` TEXT, `%s` TEXT, `%s` TEXT, `%s` TEXT, `%s` TEXT, `%s` TEXT, `%s` TEXT, `%s` TEXT, " +
                    "`%s` TEXT, `%s` TEXT, `%s` TEXT, `%s` TEXT, `%s` TEXT, `%s` TEXT, `%s` TEXT, `%s` TEXT, " +
                    "`%s` TEXT, " +
                    "PRIMARY KEY(%s, %s));",
            "request_delivery_comps", "Address", "AutoGroupId_List",
            "AutoGroups_List", "Auto_Name", "Auto_Name_Resp", "CompGroup_Name",
            "Comp_Id", "Comp_Name", "Count_Response", "DocUserField_1", "DocUserField_2",
            "DocUserField_3", "DocUserField_4", "DocUserField_5",
            "ExtStr_Code", "Ext_Code", "Ext_Ident", "InCompatibilityGroup_Name",
            "Is_Bound", "Is_Postponed", "Is_RefDeleted", "LoadType_Name",
            "Load_Time_Qty", "Many_ProductGroups", "Note", "Pos_Id",
            "Priority_Name", "ProductGroups_List", "Profit", "Qty",
            "QtyV", "QtyW", "Request_Id", "Request_Num",
            "Route_Id", "ShiftDayId_List", "ShiftDays_List",
            "TaskId_List", "Tasks_List", "TimeReady_Delivery",
            "TimeWork_Beg", "TimeWork_End", "Unload_Time", "Unload_Time_Qty",
            "UserField_1", "UserField_2", "UserField_3", "UserField_4",
            "UserField_5", "Warehouse_Name", "Warehouse_Name_CrossDock",
            "DocDate",
            "Request_Id", "Pos_Id");
}
