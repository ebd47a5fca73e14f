/*
 * Holds the criteria for filtering the order list, where -1 in any id or date field means no
 * constraint and three flags choose which order groups are shown. load reads every field from the
 * default SharedPreferences, and save writes the same keys back. The key strings in the two
 * methods must stay identical. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. clone gives callers an independent copy to edit, and hasFilter tells
 * whether the filter differs from its all-defaults state.
 */
package app.orders.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.preference.PreferenceManager;

public class OrderFilter implements android.os.Parcelable, Cloneable {
    /**
     * Every id and date field starts at -1, which hasFilter and load both treat as unset.
     */
    private long dateStart = -1;
    private long dateEnd = -1;
    private int compId = -1;
    private int orderTypeId = -1;
    private int orderStatus = -1;
    private int compDirectionId = -1;

    /**
     * All three flags default to true; setting one to false hides that group and makes hasFilter
     * return true.
     */
    public boolean showNew = true;
    public boolean showReady = true;
    public boolean showSent = true;

    /**
     * Each preference default matches the field's initializer, so with no saved keys this returns
     * the same state as new OrderFilter().
     */
    public static OrderFilter load(Context context) {
        OrderFilter newfilter = new OrderFilter();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        newfilter.setDateStart(prefs.getLong("PREFS_OFS_DATE_START", -1));
        newfilter.setDateEnd(prefs.getLong("PREFS_OFS_DATE_END", -1));
        newfilter.setOrderTypeId(prefs.getInt("PREFS_OFS_ORDER_TYPE_ID", -1));
        newfilter.setCompId(prefs.getInt("PREFS_OFS_COMP_ID", -1));
        newfilter.setCompDirectionId(prefs.getInt("PREFS_OFS_COM_DIRECTION_ID", -1));
        newfilter.setOrderStatus(prefs.getInt("PREFS_OFS_ORDER_STATUS", -1));
        newfilter.showNew = prefs.getBoolean("PREFS_ORDER_SHOW_NEW", true);
        newfilter.showReady = prefs.getBoolean("PREFS_ORDER_SHOW_READY", true);
        newfilter.showSent = prefs.getBoolean("PREFS_ORDER_SHOW_SENT", true);
        return newfilter;
    }

    /**
     * apply updates the in-memory preferences at once and writes them to disk in the background,
     * so a load right after sees the new values.
     */
    public void save(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putLong("PREFS_OFS_DATE_START", getDateStart())
                .putLong("PREFS_OFS_DATE_END", getDateEnd())
                .putInt("PREFS_OFS_ORDER_TYPE_ID", getOrderTypeId())
                .putInt("PREFS_OFS_COMP_ID", getCompId())
                .putInt("PREFS_OFS_COM_DIRECTION_ID", getCompDirectionId())
                .putInt("PREFS_OFS_ORDER_STATUS", getOrderStatus())
                .putBoolean("PREFS_ORDER_SHOW_NEW", showNew)
                .putBoolean("PREFS_ORDER_SHOW_READY", showReady)
                .putBoolean("PREFS_ORDER_SHOW_SENT", showSent)
                .apply();
    }

    /**
     * Builds the copy with the no-arg constructor instead of super.clone, so no
     * CloneNotSupportedException can arise; every field is a primitive, so copying the nine fields
     * gives a fully independent instance.
     */
    @Override
    public Object clone() {
        OrderFilter cloned = new OrderFilter();
        cloned.showReady = showReady;
        cloned.showNew = showNew;
        cloned.showSent = showSent;
        cloned.compDirectionId = compDirectionId;
        cloned.compId = compId;
        cloned.dateStart = dateStart;
        cloned.dateEnd = dateEnd;
        cloned.orderStatus = orderStatus;
        cloned.orderTypeId = orderTypeId;
        return cloned;
    }

    /**
     * Android uses this to rebuild an OrderFilter from a Parcel and to size arrays of them.
     */
    public static final Creator<OrderFilter> CREATOR = new Creator<OrderFilter>() {
        @Override
        public OrderFilter createFromParcel(Parcel source) {
            return new OrderFilter(source);
        }

        @Override
        public OrderFilter[] newArray(int size) {
            return new OrderFilter[size];
        }
    };


    public OrderFilter() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as ints, 1 for true and 0 for false; the constructor below relies on
     * this exact field order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getDateStart());
        dest.writeLong(getDateEnd());
        dest.writeInt(getOrderTypeId());
        dest.writeInt(getCompId());
        dest.writeInt(getCompDirectionId());
        dest.writeInt(getOrderStatus());
        dest.writeInt(showNew ? 1 : 0);
        dest.writeInt(showReady ? 1 : 0);
        dest.writeInt(showSent ? 1 : 0);
    }

    /**
     * Reads the values back in writeToParcel's order; any nonzero int becomes true, so a written 1
     * restores true.
     */
    protected OrderFilter(Parcel in) {
        this.setDateStart(in.readLong());
        this.setDateEnd(in.readLong());
        this.setOrderTypeId(in.readInt());
        this.setCompId(in.readInt());
        this.setCompDirectionId(in.readInt());
        this.setOrderStatus(in.readInt());
        showNew = (in.readInt() != 0);
        showReady = (in.readInt() != 0);
        showSent = (in.readInt() != 0);
    }

    public long getDateStart() {
        return dateStart;
    }

    public void setDateStart(long dateStart) {
        this.dateStart = dateStart;
    }

    public long getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(long dateEnd) {
        this.dateEnd = dateEnd;
    }

    public int getCompId() {
        return compId;
    }

    public void setCompId(int compId) {
        this.compId = compId;
    }

    public int getOrderTypeId() {
        return orderTypeId;
    }

    public void setOrderTypeId(int orderTypeId) {
        this.orderTypeId = orderTypeId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getCompDirectionId() {
        return compDirectionId;
    }

    public void setCompDirectionId(int compDirectionId) {
        this.compDirectionId = compDirectionId;
    }

    /**
     * Returns false only when dateStart, dateEnd, compDirectionId, compId and orderTypeId are all
     * -1 and all three flags are true. For example, a default filter gives false, while setting
     * showSent to false or compId to 7 gives true.
     */
    public boolean hasFilter() {
        return !(dateStart == -1
                && dateEnd == -1
                && compDirectionId == -1
                && compId == -1
                && orderTypeId == -1
                && showNew
                && showReady
                && showSent);
    }
}
