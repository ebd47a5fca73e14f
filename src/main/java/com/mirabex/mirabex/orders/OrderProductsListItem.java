package com.mirabex.mirabex.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.mirabex.al_classes.types.Product;

/**
 * One product row of an order: the product with its prices, the entered quantities (order, return,
 * rest; null when not entered), the stock left, the order's user fields and type value, and the
 * product's first photo. Public fields are read by name through reflection for the columns.
 */
public class OrderProductsListItem extends Product implements Parcelable, Cloneable {
    public String ProductGroupName;
    public Double Order_Qty;
    public Double Return_Qty;
    public Double Rest_Qty;
    public double RestStock_Qty;
    public String OrderUserField_1;
    public String OrderUserField_2;
    public String OrderUserField_3;
    public Integer OrderTypeValue_Id;
    public String Photo;

    public OrderProductsListItem() {
    }

    /**
     * Copies every field of the product; quantities stay unset.
     */
    public OrderProductsListItem(Product p) {
        super(p.Product_Id, p.Product_Name, p.Ext_Code, p.ExtStr_Code, p.UM, p.Price_Sale,
                p.Price_Sale2, p.Price_Sale3, p.Price_Sale4, p.Price_Sale5, p.Package_Qty,
                p.ProdUserField_1, p.ProdUserField_2, p.ProdUserField_3, p.ProdUserField_4, p.ProdUserField_5,
                p.ProductGroup_Id, p.ProductGroup_Name, p.ProductFilters, p.ComDirections);
        RestQty = p.RestQty;
        ProductGroupName = p.ProductGroup_Name;
    }

    protected OrderProductsListItem(Parcel in) {
        Product_Id = in.readInt();
        Product_Name = in.readString();
        Ext_Code = in.readLong();
        ExtStr_Code = in.readString();
        UM = in.readString();
        Price_Sale = in.readDouble();
        Price_Sale2 = in.readDouble();
        Price_Sale3 = in.readDouble();
        Price_Sale4 = in.readDouble();
        Price_Sale5 = in.readDouble();
        Package_Qty = in.readDouble();
        ProdUserField_1 = in.readString();
        ProdUserField_2 = in.readString();
        ProdUserField_3 = in.readString();
        ProdUserField_4 = in.readString();
        ProdUserField_5 = in.readString();
        ProductFilters = in.readString();
        ComDirections = in.readString();
        ProductGroup_Id = in.readInt();
        ProductGroup_Name = in.readString();
        RestQty = (Double) in.readValue(Double.class.getClassLoader());
        ProductGroupName = in.readString();
        Order_Qty = (Double) in.readValue(Double.class.getClassLoader());
        Return_Qty = (Double) in.readValue(Double.class.getClassLoader());
        Rest_Qty = (Double) in.readValue(Double.class.getClassLoader());
        RestStock_Qty = in.readDouble();
        OrderUserField_1 = in.readString();
        OrderUserField_2 = in.readString();
        OrderUserField_3 = in.readString();
        OrderTypeValue_Id = (Integer) in.readValue(Integer.class.getClassLoader());
        Photo = in.readString();
    }

    /**
     * Written in the same order the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(Product_Id);
        dest.writeString(Product_Name);
        dest.writeLong(Ext_Code);
        dest.writeString(ExtStr_Code);
        dest.writeString(UM);
        dest.writeDouble(Price_Sale);
        dest.writeDouble(Price_Sale2);
        dest.writeDouble(Price_Sale3);
        dest.writeDouble(Price_Sale4);
        dest.writeDouble(Price_Sale5);
        dest.writeDouble(Package_Qty);
        dest.writeString(ProdUserField_1);
        dest.writeString(ProdUserField_2);
        dest.writeString(ProdUserField_3);
        dest.writeString(ProdUserField_4);
        dest.writeString(ProdUserField_5);
        dest.writeString(ProductFilters);
        dest.writeString(ComDirections);
        dest.writeInt(ProductGroup_Id);
        dest.writeString(ProductGroup_Name);
        dest.writeValue(RestQty);
        dest.writeString(ProductGroupName);
        dest.writeValue(Order_Qty);
        dest.writeValue(Return_Qty);
        dest.writeValue(Rest_Qty);
        dest.writeDouble(RestStock_Qty);
        dest.writeString(OrderUserField_1);
        dest.writeString(OrderUserField_2);
        dest.writeString(OrderUserField_3);
        dest.writeValue(OrderTypeValue_Id);
        dest.writeString(Photo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderProductsListItem> CREATOR = new Creator<OrderProductsListItem>() {
        @Override
        public OrderProductsListItem createFromParcel(Parcel in) {
            return new OrderProductsListItem(in);
        }

        @Override
        public OrderProductsListItem[] newArray(int size) {
            return new OrderProductsListItem[size];
        }
    };

    /**
     * A field-by-field copy; the strings and boxed values are immutable, so the copy is independent.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * The entered order quantity, 0 when not entered.
     */
    public double getOrderQty() {
        return Order_Qty == null ? 0 : Order_Qty;
    }

    public double getReturnQty() {
        return Return_Qty == null ? 0 : Return_Qty;
    }

    public double getRestQty() {
        return Rest_Qty == null ? 0 : Rest_Qty;
    }

    /**
     * True when any of the order, return or rest quantities is entered and not 0.
     */
    public boolean hasValue() {
        return getOrderQty() != 0 || getReturnQty() != 0 || getRestQty() != 0;
    }
}
