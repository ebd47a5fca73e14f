/*
 * Describes one order type for one company, together with display fields such as route, contact
 * and send state. The constructor fills orderTypeName by looking up orderTypeId in the shared
 * ORM.mobi_OrderParams.OrderTypes list, so the name depends on that global list when each instance
 * is built. equals and hashCode cover the same twelve fields, so instances behave as value keys in
 * sets and maps.
 */
package app.orders.data;

import com.mirabex.al_classes.types.Mobi_OrderType;
import com.mirabex.al_classes.ui.Mobi_OrderParamsUI;
import com.mirabex.mirabex.ORM;

import java.util.ArrayList;
import java.util.Objects;

public class OrderTypeInfo {
    public String orderTypeCode;
    public int orderTypeId;
    public String orderTypeName;
    public int compId;
    public String compName;
    public String routeName;
    public int orderStatus;
    public String person;
    public String phone;
    public int sortOrder;
    public int sentFlag;
    public long timestamp;

    /**
     * orderTypeName stays null when the params object or its list is null, or when no entry has
     * this id; if several entries match, break keeps the first.
     */
    public OrderTypeInfo(String orderTypeCode, int orderTypeId, int compId, String compName, String routeName, int orderStatus, String person, String phone, int sortOrder, int sentFlag, long timestamp) {
        this.orderTypeCode = orderTypeCode;
        this.orderTypeId = orderTypeId;
        Mobi_OrderParamsUI mobi_orderParams = ORM.mobi_OrderParams;
        if (mobi_orderParams != null) {
            ArrayList<Mobi_OrderType> list = mobi_orderParams.OrderTypes;
            if (list != null) {
                for (Mobi_OrderType orderType : list) {
                    if (orderType.OrderType_Id == orderTypeId) {
                        this.orderTypeName = orderType.OrderType_Name;
                        break;
                    }
                }
            }
        }
        this.compId = compId;
        this.compName = compName;
        this.routeName = routeName;
        this.orderStatus = orderStatus;
        this.person = person;
        this.phone = phone;
        this.sortOrder = sortOrder;
        this.sentFlag = sentFlag;
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OrderTypeInfo info = (OrderTypeInfo) o;
        // orderTypeCode is compared with equals on this side, so a null orderTypeCode here throws
        // NullPointerException, while the other string fields go through Objects.equals and
        // tolerate null.
        return orderTypeId == info.orderTypeId &&
                compId == info.compId &&
                orderStatus == info.orderStatus &&
                sortOrder == info.sortOrder &&
                sentFlag == info.sentFlag &&
                timestamp == info.timestamp &&
                orderTypeCode.equals(info.orderTypeCode) &&
                Objects.equals(orderTypeName, info.orderTypeName) &&
                Objects.equals(compName, info.compName) &&
                Objects.equals(routeName, info.routeName) &&
                Objects.equals(person, info.person) &&
                Objects.equals(phone, info.phone);
    }

    /**
     * Rebuilds through the constructor rather than copying orderTypeName, so the copy's name is
     * looked up again in the current ORM list and can differ from the original's.
     */
    @Override
    public Object clone() {
        return new OrderTypeInfo(orderTypeCode, orderTypeId, compId, compName, routeName, orderStatus, person, phone, sortOrder, sentFlag, timestamp);
    }

    /**
     * Hashes the same fields equals compares, so equal objects always produce equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(orderTypeCode, orderTypeId, orderTypeName, compId, compName, routeName, orderStatus, person, phone, sortOrder, sentFlag, timestamp);
    }
}
