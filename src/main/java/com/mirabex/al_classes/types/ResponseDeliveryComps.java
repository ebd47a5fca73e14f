/*
 * Carries one client stop on a route as the response returns it. The stop data includes quantities
 * from the request next to the new quantities, status flags, arrival, departure and wait times,
 * and coordinates. It also holds nested task, product and photo lists and two forms of custom
 * fields. Except for tasksState, every field keeps its Java default until the response or other
 * code assigns it.
 */
package com.mirabex.al_classes.types;

import java.util.List;
import java.util.Map;

public class ResponseDeliveryComps {

    public String Address;
    public String Additional_Info;
    public int CompType_Id;
    public int Comp_Id;
    public String Comp_Name;
    public String Contact_Person;
    public String Delay_Time;
    public String Delay_Time_Priority;
    public String DocUserField_1;
    public String DocUserField_2;
    public String DocUserField_3;
    public String DocUserField_4;
    public String DocUserField_5;
    public String ExtStr_Code;
    public long Ext_Code;
    public boolean Is_Bound;
    public boolean Is_Deleted; // отсуствует в заявке
    public boolean Is_Fixed; // зафиксирован на маршруте (перетащен)
    public boolean Is_Issued; // из предыдущего ответа
    public boolean Is_Observable; // является Выявленной позицией
    public boolean Is_Visited; // посещался ли в прошлых рейсах по данному маршруту
    /**
     * The New_ quantities are kept apart from Qty, QtyV and QtyW, which hold the values from the
     * request.
     */
    public double New_Qty;
    public double New_QtyV;
    public double New_QtyW;
    public String Note;
    public String Phone;
    public int PosType_Id;
    public String PosType_Name;
    public int Pos_Id;
    public int Pos_Ident;
    public String ProductGroups_List;
    public double Profit;
    public String Profitability;
    public double Qty; // из заявки
    public String TaskId_List;
    public String Tasks_List;
    public int Warning_Type_Id; //1 - перегруз
    public double QtyV; // из заявки
    public double QtyW; // из заявки
    public int Route_Id;
    public String Request_Num;
    public String Unload_Time;
    public String UserField_1;
    public String UserField_2;
    public String UserField_3;
    public String UserField_4;
    public String UserField_5;
    public String Warehouse_Name;
    public String Warning_Message;
    public String TimeReady_Delivery;

    /**
     * Longitude and latitude start at 0.0 when unset, so 0,0 cannot be told apart from a missing
     * coordinate.
     */
    public double lng;
    public double lat;
    public String Time_Arrival; /** Время прибытия */
    public String Time_Departure; /** Время отъезда */
    public String Time_Break;
    public String Travel_Time; /** Время в пути */
    public String Wait_Time; /** Время ожидания */

    public List<Position_Task> Task_List;
    /**
     * Starts as NO_TASKS rather than null, so code that reads the state without assigning it first
     * gets a usable value.
     */
    public TaskStates tasksState = TaskStates.NO_TASKS;

    public String distance;
    /**
     * Two separate holders for custom fields, a list of string arrays and a name-to-value map.
     * Nothing here keeps them in step.
     */
    public List<String[]> custom_fields;
    public Map<String, String> customFields;
    public List<ResponseDeliveryProducts> Product_List;
    public List<URefsCompPhotos> Photos;

    public String TimeWork_Info; /** Режим работы клиента: пн: 08:00 - 12:00, чт: 14:00 - 16:00 */
    public String CostPerComp; /** Стоимость обслуживания клиента */
    public int Count_ProductGroups;

    public boolean UnProfitable;

    public enum TaskStates{
        NO_TASKS,
        INCOMPLETED,
        PARTIAL_COMPLETED,
        COMPLETED
    }
}
