/*
 * Describes one route with its vehicle, driver, dispatcher, time window, totals, user fields,
 * warning state and counters. The totals Qty, QtyV, QtyW, Profit, distance and duration are stored
 * as strings here, unlike the numeric quantities on the position records. The custom fields are
 * name and value pairs that getCustomFieldValue searches by name.
 */
package com.mirabex.al_classes.types;

import java.util.List;

public class ResponseDeliveryRoutes {

    public int Route_Id;
    public int Route_Num;
    public int Auto_Id;
    public String Trailer_Number; // номер полуприцепа
    public String FixedRoute_Name;
    public String RouteStatus_Name;
    public int Driver_Id;
    public String Driver_Phone;
    public long Auto_Ext_Code;
    public String Auto_Name;
    public String AutoGroup_Name;
    public String SettingsGroup_Name;
    public String Load_Capacity; // Грузоподъемность
    public String Unit_Capacity; // Ед. измерения грузоподъемности
    public String Volume_Body; // Объем кузова
    public String ModelAuto;
    public String Dispatcher;
    public int Dispatcher_Id;
    public String Driver;
    /** Регистрационный номер (ТС) */
    public String Registration_Number;

    public String RouteTime_B;
    public String RouteTime_E;

    public String Qty;
    public String QtyV;
    public String QtyW;

    public String Profit;
    public String ExtraTime_WorkDay;
    public String distance;
    public String duration;
    public String speed_avg; // Средняя скорость

    public String DocUserField_1;
    public String DocUserField_2;
    public String DocUserField_3;
    public String DocUserField_4;
    public String DocUserField_5;

    public String RouteUserField_1;
    public String RouteUserField_2;
    public String RouteUserField_3;

    public String AutoUserField_1;
    public String AutoUserField_2;
    public String AutoUserField_3;
    public String AutoUserField_4;
    public String AutoUserField_5;

    public String UserField_1;
    public String UserField_2;
    public String UserField_3;
    public String UserField_4;
    public String UserField_5;

    public String CompGroups_List;

    public String Note;
    public String Date_Data;
    public String LinkToChat;

    public int Warning_Type_Id; //1 - перегруз
    public String Warning_Message;
    public List<String[]> custom_fields;
    /**
     * The only wrapper flag given a starting value; the other Boolean fields start as null.
     */
    public Boolean isZoomed = false;
    public double Overload_Qty;
    public Boolean Add_Template;
    public Boolean Is_RefDeleted;
    public Boolean Is_Valid;
    public Boolean Warning_Calc;
    public Boolean Warning_Distance;
    public Boolean TSM_Calc;

    public Boolean LongRoute;

    public int Count_Comps;
    public int Count_NotBound;
    public int Count_Deleted;

    public String Cost_Route;

    public String LastGetData;
    public String Request_Link;
    public int Request_Id;

    /**
     * Scans custom_fields for the first row whose element 0 equals fieldName and returns element 1
     * of that row. For rows [["Zone","North"]], "Zone" gives "North", while "zone" throws because
     * the match is case-sensitive. With duplicate names, the earliest row wins.
     */
    public String getCustomFieldValue(String fieldName) throws NoSuchFieldException {
        if (custom_fields != null && custom_fields.size() > 0) {
            for (String[] row : custom_fields) {
                if (row[0].equals(fieldName)) {
                    return row[1];
                }
            }
        }

        // Thrown both when no row matches and when custom_fields is null or empty, so callers must
        // catch it rather than test for null.
        throw new NoSuchFieldException(fieldName);
    }
}
