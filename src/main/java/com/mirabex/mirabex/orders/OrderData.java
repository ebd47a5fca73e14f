/*
 * Holds one order's header data, its product list and its status counters, and lets Android pass
 * the order between components as a Parcelable. setTypeId and setDirectionId look up the type and
 * direction names through AppUtils, while the Parcel constructor restores those names exactly as
 * they were written. writeToParcel and the Parcel constructor must handle fields in the same
 * order. The product list is not part of the parcel, so an order rebuilt from one has a null list.
 * Status and the three counters are -1 until something sets them.
 */
package com.mirabex.mirabex.orders;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import app.common.AppLogger;
import app.common.AppUtils;
import com.mirabex.al_classes.types.Mobi_ComDirection;
import com.mirabex.al_classes.types.Mobi_OrderType;
import com.mirabex.mirabex.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderData implements Parcelable {
    private static final String TAG = OrderData.class.getSimpleName();

    private String number;
    private String date;
    private int typeId;
    private String typeName;
    private int paymentTermId;
    private int priority;

    private int directionId;
    private String directionName;
    private String comment;
    private int pricingLevel;

    private String clientName;
    private String address;

    public boolean synced;
    private long timestamp;
    private double latitude;
    private double longitude;
    private double totalAmount;
    private double taxAmount;
    private double discount;
    private String note;

    /**
     * -1 is each counter's value when none has been set; both the full constructor and the Parcel
     * constructor overwrite it.
     */
    private int readyCount = -1;
    private int sentCount = -1;
    private int deliveredCount = -1;

    /**
     * Maps status codes 0 to 3 onto localized labels; any other value, including the -1 default,
     * returns null, so a caller that displays the result must handle null.
     */
    public static String statusTextFor(Context context, int status) {
        switch (status) {
            case 0:
                return context.getString(R.string.order_status_new);
            case 1:
                return context.getString(R.string.order_status_ready);
            case 2:
                return context.getString(R.string.order_status_sent);
            case 3:
                return context.getString(R.string.order_status_sending);
        }
        return null;
    }

    /**
     * Counts product lines whose hasValue() is true, and a null list counts as 0. The stream
     * branch needs API 24 (N), so older devices run the equivalent loop instead.
     */
    public long countProductsWithValue() {
        if (products != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return products.stream().filter(item -> hasProductValue(item)).count();
            }
            else {
                long matches = 0;
                for (OrderProductsListItem item : products) {
                    if (item.hasValue()) {
                        ++matches;
                    }
                }

                return matches;
            }
        }

        return 0L;
    }

    /**
     * Besides storing the id, this resolves the display name through AppUtils; an id it cannot
     * find sets the name to null rather than keeping the old one.
     */
    public void setDirectionId(int directionId) {
        this.directionId = directionId;
        Mobi_ComDirection dir = AppUtils.findComDirection(directionId);
        setDirectionName((dir == null) ? null : dir.ComDirection_Name);
    }

    /**
     * Same pattern as setDirectionId: an unknown type id leaves typeName null.
     */
    public void setTypeId(int typeId) {
        this.typeId = typeId;
        Mobi_OrderType oType = AppUtils.findOrderType(typeId);
        setTypeName((oType == null) ? null : oType.OrderType_Name);
    }


    /**
     * Parses the stored date as year-month-day and re-renders it with newFormat, so a "yyyy-MM-dd"
     * value rendered with "dd.MM.yyyy" becomes day-first with dots. If parsing fails, the error is
     * logged and the stored string is returned unchanged. DateFormat.parse ignores trailing text,
     * so a time after the date is dropped. An invalid newFormat pattern throws
     * IllegalArgumentException, which is not caught here.
     */
    public String formatDate(String newFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = getDate();
        try {
            Date theDate = sdf.parse(dateStr);
            sdf = new SimpleDateFormat(newFormat);
            dateStr = sdf.format(theDate);
        } catch (ParseException e) {
            AppLogger.logError(TAG, e);
        }

        return dateStr;
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format: the Parcel constructor reads fields in the same order,
        // so adding or moving a field means changing both methods together. The products list is
        // not written.
        dest.writeString(number);
        dest.writeString(date);
        dest.writeInt(typeId);
        dest.writeString(typeName);
        dest.writeInt(priority);
        dest.writeString(clientName);
        dest.writeString(address);
        dest.writeInt(directionId);
        dest.writeString(directionName);
        dest.writeString(comment);
        dest.writeInt(pricingLevel);
        dest.writeInt(paymentTermId);
        // The flag travels as the text "true" or "false", and the Parcel constructor turns it back
        // into a boolean with Boolean.valueOf.
        dest.writeString(String.valueOf(synced));
        dest.writeLong(timestamp);
        dest.writeDouble(getLatitude());
        dest.writeDouble(getLongitude());
        dest.writeString(note);
        dest.writeDouble(totalAmount);
        dest.writeDouble(taxAmount);
        dest.writeDouble(discount);

        dest.writeInt(getReadyCount());
        dest.writeInt(getSentCount());
        dest.writeInt(getDeliveredCount());

        dest.writeInt(getStatus());
    }

    /**
     * Only this constructor creates an empty product list; the other two leave products null until
     * setProducts is called.
     */
    public OrderData() {
        products = new ArrayList<>();
    }

    /**
     * Calls setTypeId and setDirectionId so the type and direction names are looked up. clientName
     * and address are not parameters and stay null, and synced starts as false.
     */
    public OrderData(String number, String date, int typeId, int priority, int directionId,
                     String comment, int pricingLevel, int paymentTermId, long timestamp,
                     double latitude, double longitude, String note,
                     double totalAmount, double taxAmount, double discount,
                     int readyCount, int sentCount, int deliveredCount, int status) {
        this.number = number;
        this.date = date;
        setTypeId(typeId);
        setPriority(priority);
        setDirectionId(directionId);
        this.comment = comment;
        this.pricingLevel = pricingLevel;
        this.paymentTermId = paymentTermId;
        synced = false;
        this.timestamp = timestamp;
        this.latitude = latitude;
        this.longitude = longitude;
        this.note = note;
        this.totalAmount = totalAmount;
        this.taxAmount = taxAmount;
        this.discount = discount;
        this.readyCount = readyCount;
        this.sentCount = sentCount;
        this.deliveredCount = deliveredCount;
        setStatus(status);
    }

    /**
     * Mirror of writeToParcel. typeName and directionName are assigned directly without a lookup,
     * so the names the writer sent are kept.
     */
    protected OrderData(Parcel in) {
        number = in.readString();
        date = in.readString();
        typeId = in.readInt();
        typeName = in.readString();
        priority = in.readInt();
        clientName = in.readString();
        address = in.readString();
        directionId = in.readInt();
        directionName = in.readString();
        comment = in.readString();
        pricingLevel = in.readInt();
        paymentTermId = in.readInt();
        synced = Boolean.valueOf(in.readString());
        timestamp = in.readLong();
        setLatitude(in.readDouble());
        setLongitude(in.readDouble());
        note = in.readString();
        totalAmount = in.readDouble();
        taxAmount = in.readDouble();
        discount = in.readDouble();
        setReadyCount(in.readInt());
        setSentCount(in.readInt());
        setDeliveredCount(in.readInt());
        setStatus(in.readInt());
    }

    /**
     * Predicate used by the stream branch of countProductsWithValue.
     */
    private static boolean hasProductValue(OrderProductsListItem item) {
        return item.hasValue();
    }

    public int getSentCount() {
        return sentCount;
    }

    public int getDeliveredCount() {
        return deliveredCount;
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel and to create arrays of
     * them.
     */
    public static final Creator<OrderData> CREATOR = new Creator<OrderData>() {
        @Override
        public OrderData createFromParcel(Parcel in) {
            return new OrderData(in);
        }

        @Override
        public OrderData[] newArray(int size) {
            return new OrderData[size];
        }
    };

    public int getTypeId() {
        return typeId;
    }

    public double getDiscount() {
        return discount;
    }

    public int getStatus() {
        return status;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Returns the list itself, not a copy, so changes the caller makes to it alter this order.
     */
    public List<OrderProductsListItem> getProducts() {
        return products;
    }

    public int getPaymentTermId() {
        return paymentTermId;
    }

    public String getStatusText(Context context) {
        return statusTextFor(context, getPaymentTermId());
    }

    public void setDirectionName(String directionName) {
        this.directionName = directionName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setTaxAmount(double taxAmount) {
        this.taxAmount = taxAmount;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setReadyCount(int readyCount) {
        this.readyCount = readyCount;
    }

    public void setSentCount(int sentCount) {
        this.sentCount = sentCount;
    }

    public int getDirectionId() {
        return directionId;
    }

    public void setDeliveredCount(int deliveredCount) {
        this.deliveredCount = deliveredCount;
    }

    public int getPriority() {
        return priority;
    }

    public String getClientName() {
        return clientName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Stores the caller's list reference as it is; null is accepted and makes
     * countProductsWithValue return 0.
     */
    public void setProducts(List<OrderProductsListItem> products) {
        this.products = products;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setPaymentTermId(int paymentTermId) {
        this.paymentTermId = paymentTermId;
    }

    /**
     * Field initialisers run before every constructor body, wherever they appear in the class, so
     * status is already -1 when a constructor calls setStatus.
     */
    private int status = -1;
    private List<OrderProductsListItem> products;

    public double getTotalAmount() {
        return totalAmount;
    }

    public double getTaxAmount() {
        return taxAmount;
    }

    public int getPricingLevel() {
        return pricingLevel;
    }

    public String getNote() {
        return note;
    }

    public String getDate() {
        return date;
    }

    public String getNumber() {
        return number;
    }

    public int getReadyCount() {
        return readyCount;
    }
}
