/*
 * Customer point record covering location, working hours, contacts, a schedule and user fields.
 * Equality and hashing use only Comp_Id, so two instances with the same id are treated as one in
 * sets and maps.
 */
package com.mirabex.al_classes.types;

public class Mobi_Comps {
    public int Comp_Id;
    public String Comp_Name;
    public String Address;
    public Boolean Is_Bound;
    public double lat, lng;
    public long Ext_Code;
    public String ExtStr_Code;
    public String TimeWork_Beg, TimeWork_End;
    public int Unload_Time;
    public String Additional_Info;
    public String Contact_Person, Phone;
    public String Schedule;
    public String ComDirections;
    public double RadiusVisit;
    public String UserField_1, UserField_2, UserField_3, UserField_4, UserField_5;

    /**
     * Parameter order differs from field order. The working-hours strings come before unload_time
     * and the codes, and schedule, comdirections and radius come last. The radius parameter fills
     * RadiusVisit.
     */
    public Mobi_Comps(int comp_id, String comp_name, String address, Boolean is_bound, double lat, double lng, String timeWork_beg,
                      String timeWork_end, int unload_time, long ext_code, String extStr_code, String additional_info,
                      String contact_person, String phone, String userField_1, String userField_2, String userField_3,
                      String userField_4, String userField_5, String schedule, String comdirections, double radius) {
        // Delegates to the empty constructor, which sets nothing, so every field starts from its
        // Java default before it is assigned.
        this();
        Comp_Id = comp_id;
        Comp_Name = comp_name;
        Address = address;
        Is_Bound = is_bound;
        this.lat = lat;
        this.lng = lng;
        TimeWork_Beg = timeWork_beg;
        TimeWork_End = timeWork_end;
        Unload_Time = unload_time;
        Ext_Code = ext_code;
        ExtStr_Code = extStr_code;
        Additional_Info = additional_info;
        Contact_Person = contact_person;
        Phone = phone;
        UserField_1 = userField_1;
        UserField_2 = userField_2;
        UserField_3 = userField_3;
        UserField_4 = userField_4;
        UserField_5 = userField_5;
        Schedule = schedule;
        ComDirections = comdirections;
        RadiusVisit = radius;
    }

    public Mobi_Comps() {
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also accepts subclasses, and a null argument yields false.
        return (o instanceof Mobi_Comps && ((Mobi_Comps) o).Comp_Id == Comp_Id);
    }

    @Override
    public int hashCode() {
        return Comp_Id;
    }
}
