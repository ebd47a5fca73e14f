/*
 * Holds one delivery point: company, address, notes, map coordinates, route and position, working
 * hours and contact details. fromCursor builds one from the cursor's current row by looking up
 * columns by name. The nullable integer columns compid, routeId and posId become -1 when NULL. The
 * bound and sent columns become true only when their value is exactly 1, so 0, 2 or any other
 * value reads as false.
 */
package localdb;

import android.annotation.SuppressLint;
import android.database.Cursor;

public class DeliveryPoint {
    public int id;
    public int compId;
    public String compName;
    public String oper;
    public String address;
    public String note;
    public boolean bound;
    public double lat;
    public double lng;
    public boolean sent;
    public int routeId;
    public int posId;
    public String workBegin;
    public String workEnd;
    public String unloadTime;
    public String breakTime;
    public String person;
    public String phone;
    public String addInfo;

    /**
     * The parameter order puts oper before compName, unlike the field order, so positional callers
     * must follow this signature.
     */
    public DeliveryPoint(int id, int compId, String oper, String compName, String address, String note, boolean bound, double lat, double lng, boolean sent, int routeId, int posId, String workBegin, String workEnd, String unloadTime, String breakTime, String person, String phone, String addInfo) {
        this.id = id;
        this.compId = compId;
        this.oper = oper;
        this.compName = compName;
        this.address = address;
        this.note = note;
        this.bound = bound;
        this.lat = lat;
        this.lng = lng;
        this.sent = sent;
        this.routeId = routeId;
        this.posId = posId;
        this.workBegin = workBegin;
        this.workEnd = workEnd;
        this.unloadTime = unloadTime;
        this.breakTime = breakTime;
        this.person = person;
        this.phone = phone;
        this.addInfo = addInfo;
    }

    /**
     * The annotation silences the lint warning that getColumnIndex can return -1. The cursor must
     * be positioned on a row, and the query must supply every column named here.
     */
    @SuppressLint("Range")
    public static DeliveryPoint fromCursor(Cursor cursor) {
        int cursorId = cursor.getColumnIndex("compid");
        // A NULL compid maps to -1, so a row with compid 42 gives 42 and a row with NULL gives -1;
        // routeId and posId below follow the same rule.
        int compId = cursor.isNull(cursorId) ? -1 : cursor.getInt(cursorId);
        int routeId = -1;
        cursorId = cursor.getColumnIndex("routeId");
        if (!cursor.isNull(cursorId)) {
            routeId = cursor.getInt(cursorId);
        }
        int posId = -1;
        cursorId = cursor.getColumnIndex("posId");
        if (!cursor.isNull(cursorId)) {
            posId = cursor.getInt(cursorId);
        }
        return new DeliveryPoint(cursor.getInt(cursor.getColumnIndex("id")),
                compId,
                cursor.getString(cursor.getColumnIndex("oper")),
                cursor.getString(cursor.getColumnIndex("comp_name")),
                cursor.getString(cursor.getColumnIndex("address")),
                cursor.getString(cursor.getColumnIndex("note")),
                cursor.getInt(cursor.getColumnIndex("bound")) == 1,
                cursor.getDouble(cursor.getColumnIndex("lat")),
                cursor.getDouble(cursor.getColumnIndex("lng")),
                cursor.getInt(cursor.getColumnIndex("sent")) == 1,
                routeId, posId,
                cursor.getString(cursor.getColumnIndex("work_begin")),
                cursor.getString(cursor.getColumnIndex("work_end")),
                cursor.getString(cursor.getColumnIndex("unload_time")),
                cursor.getString(cursor.getColumnIndex("break_time")),
                cursor.getString(cursor.getColumnIndex("person")),
                cursor.getString(cursor.getColumnIndex("phone")),
                cursor.getString(cursor.getColumnIndex("add_info")));
    }
}
