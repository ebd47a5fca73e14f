/*
 * Holds one delivery request position as a flat record of public fields, filled either field by
 * field after the empty constructor or all at once through the full constructor. The static
 * compare method looks up a field by its exact declared name through reflection and orders two
 * instances by its value. It hands the typed comparison to compareObjects, so any String or
 * numeric column can serve as a sort key. isChecked and isExpanded sit beside the data as
 * per-instance flags for a cell.
 */
package com.mirabex.al_classes.types;

import java.lang.reflect.Field;

public class RequestDeliveryComps {

    public String Address;
    public String AutoGroupId_List;
    public String AutoGroups_List;
    public String Auto_Name;
    public String Auto_Name_Resp;
    public String CompGroup_Name;
    public int Comp_Id;
    public String Comp_Name;
    public String DocDate;
    public int Count_Response;
    public String DocUserField_1;
    public String DocUserField_2;
    public String DocUserField_3;
    public String DocUserField_4;
    public String DocUserField_5;
    public String ExtStr_Code;
    public long Ext_Code;
    public String Ext_Ident;
    public String InCompatibilityGroup_Name;
    public boolean Is_Bound;
    /**
     * Kept on the record even when the position was left out of distribution.
     */
    public boolean Is_Postponed; // Позиция отложена и не учтена при распределении
    public boolean Is_RefDeleted;
    public String LoadType_Name;
    public double Load_Time_Qty;
    public int Many_ProductGroups;
    public String Note;
    public int Pos_Id;
    public String Priority_Name;
    public String ProductGroups_List;
    public double Profit;
    public double Qty;
    public double QtyV;
    public double QtyW;
    public int Request_Id;
    public String Request_Num;
    public int Route_Id;
    public String ShiftDayId_List;
    public String ShiftDays_List;
    public String TaskId_List;
    public String Tasks_List;
    public String TimeReady_Delivery;
    public String TimeWork_Beg;
    public String TimeWork_End;
    public String Unload_Time;
    public String Unload_Time_Qty;
    public String UserField_1;
    public String UserField_2;
    public String UserField_3;
    public String UserField_4;
    public String UserField_5;
    public String Warehouse_Name;
    public String Warehouse_Name_CrossDock;


    /**
     * Neither flag is set by the full constructor, so both start false on every new instance.
     */
    public boolean isChecked; // вспомогательное поле для ячейки
    public boolean isExpanded; // вспомогательное поле для ячейки

    /**
     * A position counts as free only when Count_Response is exactly 0, so any other count,
     * including a negative one, reads as taken.
     */
    public boolean isFree() {
        return Count_Response == 0;
    }


    /** Сравнивает два объекта по значению поля с именем fieldName */
    public static int compare(RequestDeliveryComps p1, RequestDeliveryComps p2, String fieldName, boolean isReverse){
        // Stays 0 when the lookup or the read throws, so a bad field name makes the two objects
        // compare as equal instead of failing the sort.
        int result = 0;

        try {
            // The name must match the declared field exactly, case included: "Comp_Name" works,
            // "comp_name" throws NoSuchFieldException.
            Field field = RequestDeliveryComps.class.getDeclaredField(fieldName);

            if (field != null) {

                // Reading the two objects in swapped order flips the sign of the result, which
                // gives descending order without a separate negation.
                Object o1 = (isReverse) ? field.get(p2) : field.get(p1);
                Object o2 = (isReverse) ? field.get(p1) : field.get(p2);

                // Nulls can only come from object fields such as Strings; primitive fields are
                // read back boxed and are never null. A null sorts before any value, and two nulls
                // are equal.
                if(o1==null){
                    return (o2==null)?0:-1;
                }
                    else return (o2==null)?1:compareObjects(o1,o2);

            }
        } catch(Exception e) {
            // The exception is only printed, and the method goes on to return 0.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Chooses the comparison by the runtime type of o1 and casts o2 to the same type. Any other
     * type, such as the Boolean read from Is_Bound, falls through and returns 0.
     */
    private static int compareObjects(Object o1, Object o2){

        int result = 0;

        try {
            // Strings compare without regard to case: "apple" against "Banana" gives a negative
            // value, because a comes before b. Numbers use the matching compare method: Qty 2.0
            // against 5.0 gives -1.
            if(o1 instanceof String)
                return ((String)o1).compareToIgnoreCase((String)o2);
            else if(o1 instanceof Integer)
                return Integer.compare((int)o1, (int)o2);
            else if(o1 instanceof Long)
                return Long.compare((long)o1, (long)o2);
            else if(o1 instanceof Double)
                return Double.compare((double)o1, (double)o2);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public RequestDeliveryComps(String address, String autoGroupId_List, String autoGroups_List, String auto_Name, String auto_Name_Resp, String compGroup_Name, int comp_Id, String comp_Name, int count_Response, String docUserField_1, String docUserField_2, String docUserField_3, String docUserField_4, String docUserField_5, String extStr_Code, long ext_Code, String ext_Ident, String inCompatibilityGroup_Name, boolean is_Bound, boolean is_Postponed, boolean is_RefDeleted, String loadType_Name, double load_Time_Qty, int many_ProductGroups, String note, int pos_Id, String priority_Name, String productGroups_List, double profit, double qty, double qtyV, double qtyW, int request_Id, String request_Num, int route_Id, String shiftDayId_List, String shiftDays_List, String taskId_List, String tasks_List, String timeReady_Delivery, String timeWork_Beg, String timeWork_End, String unload_Time, String unload_Time_Qty, String userField_1, String userField_2, String userField_3, String userField_4, String userField_5, String warehouse_Name, String warehouse_Name_CrossDock, String docDate) {
        // The parameters follow field order except docDate, which is last. A call with positional
        // arguments must put the document date at the end.
        this();
        Address = address;
        AutoGroupId_List = autoGroupId_List;
        AutoGroups_List = autoGroups_List;
        Auto_Name = auto_Name;
        Auto_Name_Resp = auto_Name_Resp;
        CompGroup_Name = compGroup_Name;
        Comp_Id = comp_Id;
        Comp_Name = comp_Name;
        Count_Response = count_Response;
        DocUserField_1 = docUserField_1;
        DocUserField_2 = docUserField_2;
        DocUserField_3 = docUserField_3;
        DocUserField_4 = docUserField_4;
        DocUserField_5 = docUserField_5;
        ExtStr_Code = extStr_Code;
        Ext_Code = ext_Code;
        Ext_Ident = ext_Ident;
        InCompatibilityGroup_Name = inCompatibilityGroup_Name;
        Is_Bound = is_Bound;
        Is_Postponed = is_Postponed;
        Is_RefDeleted = is_RefDeleted;
        LoadType_Name = loadType_Name;
        Load_Time_Qty = load_Time_Qty;
        Many_ProductGroups = many_ProductGroups;
        Note = note;
        Pos_Id = pos_Id;
        Priority_Name = priority_Name;
        ProductGroups_List = productGroups_List;
        Profit = profit;
        Qty = qty;
        QtyV = qtyV;
        QtyW = qtyW;
        Request_Id = request_Id;
        Request_Num = request_Num;
        Route_Id = route_Id;
        ShiftDayId_List = shiftDayId_List;
        ShiftDays_List = shiftDays_List;
        TaskId_List = taskId_List;
        Tasks_List = tasks_List;
        TimeReady_Delivery = timeReady_Delivery;
        TimeWork_Beg = timeWork_Beg;
        TimeWork_End = timeWork_End;
        Unload_Time = unload_Time;
        Unload_Time_Qty = unload_Time_Qty;
        UserField_1 = userField_1;
        UserField_2 = userField_2;
        UserField_3 = userField_3;
        UserField_4 = userField_4;
        UserField_5 = userField_5;
        Warehouse_Name = warehouse_Name;
        Warehouse_Name_CrossDock = warehouse_Name_CrossDock;
        DocDate = docDate;
    }

    /**
     * Leaves every field at its Java default (null, 0 or false) for code that fills the fields one
     * by one.
     */
    public RequestDeliveryComps() {
    }
}
